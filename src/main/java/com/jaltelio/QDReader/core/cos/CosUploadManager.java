/*
 * Posts a local file to the storage over OkHttp and returns the address the storage gave it. One
 * shared instance holds the options and a client built from them. init builds that client, using
 * the options' timeout for connect, write and read. upload calls init itself on first use, so
 * calling init first is needed only to pass other options. upload checks its input, builds the
 * multipart request, runs it synchronously and turns every failure into null.
 */
package com.jaltelio.QDReader.core.cos;

import android.content.Context;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Uploads files to the app's cloud storage: each file is posted (multipart: op=upload, sign,
 * filecontent) to host/bucket/cosPath with the sign that the app's server handed out for that
 * path, and the storage answers {"code":0,"data":{"access_url":...}}. Uploads run on the caller's
 * thread.
 */
public class CosUploadManager {

    /**
     * Key that decrypts the upload signs the server sends. The first commit holds none: it is the
     * setting qd.cos.key, read by init; unset, no sign decrypts and nothing is uploaded.
     */
    public static String SIGN_KEY;

    private static CosUploadManager instance;

    /**
     * Starts from the builder's defaults; init replaces it only when given non-null options, so
     * init(null, ...) keeps what is already there.
     */
    private CosUploadOptions options = new CosUploadOptions(new CosUploadOptions.CosUploadOptionsBuilder());
    private OkHttpClient client;

    public static synchronized CosUploadManager getInstance() {
        if (instance == null) {
            instance = new CosUploadManager();
        }
        return instance;
    }

    /**
     * Synchronized so two callers don't build the client at once; every call builds a new client,
     * which only uploads started afterwards use.
     */
    public synchronized void init(Context context, CosUploadOptions options) {
        if (options != null) {
            this.options = options;
        }
        SIGN_KEY = System.getProperty("qd.cos.key");
        client = new OkHttpClient.Builder()
                .connectTimeout(this.options.getTimeoutSeconds(), TimeUnit.SECONDS)
                .writeTimeout(this.options.getTimeoutSeconds(), TimeUnit.SECONDS)
                .readTimeout(this.options.getTimeoutSeconds(), TimeUnit.SECONDS)
                .build();
    }

    /** posts the local file to bucket/cosPath; returns the address the storage gives it, or null */
    public String upload(String bucket, String localPath, String cosPath, String sign) {
        File file = localPath == null ? null : new File(localPath);
        // A missing path, a directory or a missing sign returns null before any request is made.
        if (file == null || !file.isFile() || sign == null) {
            return null;
        }
        if (client == null) {
            init(null, options);
        }
        // Only one slash is put between bucket and cosPath, so the host must end with one: bucket
        // "b" and cosPath "x/y.jpg" give the host followed by "b/x/y.jpg".
        String url = options.getHost() + bucket + "/" + cosPath;
        Request request = new Request.Builder()
                .url(url)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("op", "upload")
                        .addFormDataPart("sign", sign)
                        .addFormDataPart("filecontent", file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file))
                        .build())
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            JSONObject data = json.optJSONObject("data");
            // A missing code counts as -1; any code other than 0, a missing data object or a
            // missing access_url gives null.
            return json.optInt("code", -1) != 0 || data == null ? null : data.optString("access_url", null);
        } catch (Exception e) {
            Logger.exception(e);
            return null;
        } finally {
            // Closing the response releases its connection on every path, including the early
            // return for a failed status.
            if (response != null) {
                response.close();
            }
        }
    }
}
