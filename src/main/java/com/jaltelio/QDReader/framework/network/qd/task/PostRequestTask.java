/*
 * Sends POST requests through the client's OkHttp client and converts each response into a
 * QDHttpResp. run drives postForm with the url, tag and form values given at construction. It
 * posts onStart to the client's handler, calls onPrepare and onResponse on the calling thread,
 * posts onSuccess or onFailure, then cancels the task through QDHttpClient. postBytes and
 * postMultipart are standalone helpers that send a raw octet-stream body or a form with one image
 * file; they set no tag and skip the listener.
 */
package com.jaltelio.QDReader.framework.network.qd.task;

import android.content.ContentValues;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.network.NetworkClient;
import com.jaltelio.QDReader.framework.network.support.RequestOptions;
import com.jaltelio.QDReader.framework.network.parser.ResponseParser;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequestTask extends BaseRequestTask {
    /**
     * Form fields for postForm; null sends an empty form.
     */
    private ContentValues contentValues;

    public PostRequestTask(NetworkClient client, RequestOptions config) {
        super(client, config);
    }

    /**
     * Takes url before target, the reverse of the base constructor's argument order.
     */
    public PostRequestTask(NetworkClient client, String url, String target, ContentValues contentValues, ResponseListener listener, RequestOptions config) {
        super(client, target, url, listener, config);
        this.contentValues = contentValues;
    }

    @Override
    public void run() {
        // Nothing is posted when no callback is set.
        if (callback != null)
            this.client.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onStart();
                }
            });
        if (callback != null)
            callback.onPrepare();
        QDHttpResp resp = postForm(url,contentValues);
        if (callback != null) {
            // onResponse fires here only on success; failures reach the callback only through
            // onFailure on the handler.
            if (resp.isSuccess())
                callback.onResponse(resp);
            final QDHttpResp finalResp = resp;
            this.client.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        if (finalResp.isSuccess())
                            callback.onSuccess(finalResp);
                        else
                        {
                            callback.onFailure(finalResp);
                        }
                        // Runs only after the outcome has been delivered, and only when a callback
                        // is set.
                        QDHttpClient.cancelByTask(PostRequestTask.this);
                    }
                }
            });
        }


    }

    public QDHttpResp postForm(String url,ContentValues contentValues)
    {
        QDHttpResp resp = null;
        FormBody.Builder body=new FormBody.Builder();
        if(contentValues!=null){
            for( String key : contentValues.keySet() ){
                // addEncoded sends keys and values as given, without percent-encoding them, so
                // they must already be encoded; each value is read back as a string.
                body.addEncoded(key,contentValues.getAsString(key));

            }

        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body.build());
        // The tag is set only when target is non-null.
        if (target != null)
            builder.tag(target);
        try {
            Call call = client.getClient().newCall(builder.build());
            Response response = call.execute();
            if (listener != null)
                listener.onResponse(response, callback);
            resp = ResponseParser.parseResponse(response);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            resp = ResponseParser.fromException(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            resp = new QDHttpResp(false, -10001);
        }
        return resp;
    }

    public QDHttpResp postBytes(String url,byte[] content)
    {
        QDHttpResp resp = null;
        // content is sent whole as application/octet-stream, with no tag and no listener call.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/octet-stream"), content);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        try {
            Call call = client.getClient().newCall(builder.build());
            Response response = call.execute();
            resp = ResponseParser.parseResponse(response);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            resp = ResponseParser.fromException(e);
        }
        return resp;
    }

    public QDHttpResp postMultipart(String url,ContentValues cv,String path)
    {
        QDHttpResp resp = null;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if(cv!=null) {
            for (String key : cv.keySet()) {
                builder.addFormDataPart(key, cv.getAsString(key));
            }
        }
        // path must be non-null. Only a path ending in jpg after lowercasing, e.g. A.JPG, is sent
        // as image/jpg; every other path is sent as image/png.
        MediaType mediaType = path.toLowerCase().endsWith("jpg") ? MediaType.parse("image/jpg"): MediaType.parse("image/png");
        File file = new File(path);
        // The file is read when the request body is written, so a missing file surfaces as an
        // IOException during execute and is caught below.
        RequestBody body = RequestBody.create(mediaType, file);
        // The file goes in a form part named pic, with the full path given as its filename.
        builder.addFormDataPart("pic", path, body);
        RequestBody requestBody = builder.build();
        Request.Builder builder2 = new Request.Builder();
        builder2.url(url);
        builder2.post(requestBody);

        try {
            Call call = client.getClient().newCall(builder2.build());
            Response response = call.execute();
            resp = ResponseParser.parseResponse(response);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            resp = ResponseParser.fromException(e);
        }
        return resp;
    }

}
