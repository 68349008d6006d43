/*
 * Wraps user-post requests in RxJava Observables. Publishing with images runs one pipeline per
 * path: fetch an upload config, decrypt its sign, upload the image (compressing large files
 * first), and zip the per-image addresses into a ';'-separated string that postDynamic sends with
 * the text. With no images it posts directly. The list and brief queries wrap callback-style GETs.
 * Every wrapper turns an HTTP failure into a ServerResponse item, with code -10002 when the failed
 * response has no JSON, so subscribers see those failures through onNext rather than onError.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.UserDynamicListInfo;
import com.jaltelio.QDReader.component.entity.upload.UploadImageConfig;
import com.jaltelio.QDReader.component.util.ImageCompressor;
import com.jaltelio.QDReader.core.cos.CosUploadManager;
import com.jaltelio.QDReader.core.cos.CosUploadOptions;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.core.text.SignHelper;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

public class DynamicApi {
    public static Observable<ServerResponse<JSONObject>> publishDynamicWithImages(
        final Context context,
        final String content,
        final String[] imagePaths,
        final String tempUploadDir
    ) {
        // With no images, the upload manager is never initialised and the post goes out straight
        // away with an empty imglist.
        if (null == imagePaths || imagePaths.length == 0) {
            return postDynamic(context, content, "");
        }

        // The manager is initialised with default builder options before getInstance is read into
        // uploadManager, which every upload task below shares.
        CosUploadOptions cosUploadOptions = new CosUploadOptions(new CosUploadOptions.CosUploadOptionsBuilder());
        CosUploadManager.getInstance().init(context, cosUploadOptions);
        final CosUploadManager uploadManager = CosUploadManager.getInstance();

        List<Observable<String>> uploadTaskList = new ArrayList<>();
        // Each path gets its own config fetch, so n images cost n config requests, each possibly
        // with a different bucket, folder, path and sign.
        for (final String imagePath : imagePaths) {
            uploadTaskList.add(
                fetchUploadConfig(context)
                    .flatMap(new Func1<UploadImageConfig, Observable<String>>() {
                        @Override
                        public Observable<String> call(UploadImageConfig uploadImageConfig) {
                            // fetchUploadConfig emits null on a server error. Mapping that to ""
                            // still gives zip one value for this image, so the other images can be
                            // posted.
                            if (uploadImageConfig == null) {
                                return Observable.just("");
                            }

                            try {
                                // The sign arrives encrypted and is decrypted with
                                // CosUploadManager.SIGN_KEY. cosPath joins folder and path with
                                // the platform separator, so folder a and path b.jpg give a/b.jpg
                                // on Android.
                                String sign = SignHelper.getInstance().decrypt(uploadImageConfig.getSign(), CosUploadManager.SIGN_KEY);
                                String cosPath = uploadImageConfig.getFolder() + File.separator + uploadImageConfig.getCosPath();
                                String bucketName = uploadImageConfig.getBucket();
                                return uploadImageFile(
                                    uploadManager,
                                    bucketName,
                                    imagePath,
                                    cosPath,
                                    sign,
                                    tempUploadDir
                                );
                            } catch (Exception e) {
                                // Unlike the empty-string cases, a thrown exception becomes an
                                // error, and zip then fails the whole publish without posting
                                // anything.
                                return Observable.error(e);
                            }
                        }
                    })
            );
        }

        // zip waits until every upload has emitted once and passes the results in the same order
        // as imagePaths.
        return Observable.zip(uploadTaskList, new FuncN<String>() {
            @Override
            public String call(Object... objects) {
                return join(objects);
            }

            // Joins the non-empty upload results with ';'
            public String join(Object... objects) {
                if (null == objects) {
                    return "";
                }

                StringBuilder builder = new StringBuilder();
                int length = objects.length;
                Object object;
                for (int i = 0; i < length; ++i) {
                    object = objects[i];
                    // Non-String and empty results are dropped. For example, results u1, "", u3
                    // join to u1;u3.
                    if (object instanceof String) {
                        String result = (String) object;
                        if (!result.isEmpty()) {
                            builder.append(result);
                            if (i != length - 1) {
                                builder.append(";");
                            }
                        }
                    }
                }

                return builder.toString();
            }
        }).flatMap(new Func1<String, Observable<ServerResponse<JSONObject>>>() {
            @Override
            public Observable<ServerResponse<JSONObject>> call(String s) {
                // The joined list becomes the imglist field; it is empty when every upload gave
                // "".
                return postDynamic(context, content, s);
            }
        });
    }

    /**
     * Emits "" when the file cannot be uploaded, so one bad path does not fail the batch; else the
     * address the storage gave the file.
     */
    private static Observable<String> uploadImageFile(
        final CosUploadManager cosUploadManager,
        final String bucket,
        final String localPath,
        final String cosPath,
        final String sign,
        final String tempUploadDir
    ) {
        // subscribeOn(Schedulers.io()) moves the file checks, compression and the upload call,
        // whose address is returned directly, off the subscribing thread. Each checked failure
        // emits "" and completes instead of erroring.
        return Observable.<String>create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                if (FormatUtils.isBlank(localPath)) {
                    subscriber.onNext("");
                    subscriber.onCompleted();
                    return;
                }

                File localFile = new File(localPath);
                if (!localFile.exists()) {
                    subscriber.onNext("");
                    subscriber.onCompleted();
                    return;
                }

                // The path starts as the original file and is replaced only by the compressed
                // copy. The size check is strict, so a file of exactly 5242880 bytes is uploaded
                // as is.
                String uploadFilePath = localPath;
                // Files larger than 5 MB are compressed into a temp file first
                if (localFile.length() > 5 * 1024 * 1024) {
                    File tmpFile;
                    try {
                        File tmpDir = new File(tempUploadDir);
                        // A temp-dir path that names an existing regular file cannot hold temp
                        // files, so this image is skipped.
                        if (tmpDir.isFile()) {
                            subscriber.onNext("");
                            subscriber.onCompleted();
                            return;
                        }

                        // The directory is created on demand. If mkdirs fails, only this image is
                        // skipped, not the batch.
                        if (!tmpDir.exists() && !tmpDir.mkdirs()) {
                            subscriber.onNext("");
                            subscriber.onCompleted();
                            return;
                        }

                        // With a null suffix, File.createTempFile uses .tmp, giving a unique file
                        // in tmpDir whose name starts with compress.
                        tmpFile = File.createTempFile("compress", null, tmpDir);

                        // The upload uses whatever path compress returns, which is not necessarily
                        // tmpFile's path.
                        uploadFilePath = ImageCompressor.compress(localPath, tmpFile.getPath());
                    } catch (Exception e) {
                        subscriber.onNext("");
                        subscriber.onCompleted();
                        return;
                    }
                }

                String url = cosUploadManager.upload(
                    bucket,
                    uploadFilePath,
                    cosPath,
                    sign
                );
                // A null address from the upload is reported as "", so the join drops it.
                subscriber.onNext(url == null ? "" : url);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Produces one UploadImageConfig from BookListApi.getListDefault with argument 1, reading
     * Bucket, Folder, CosPath and Sign from the JSON result; missing keys become "". There is no
     * subscribeOn, so getListDefault is called on the subscribing thread.
     */
    private static Observable<UploadImageConfig> fetchUploadConfig(final Context context) {
        return Observable.<UploadImageConfig>create(new Observable.OnSubscribe<UploadImageConfig>() {
            @Override
            public void call(final Subscriber<? super UploadImageConfig> subscriber) {
                BookListApi.getListDefault(context, 1, new TypedJsonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject result, String request, int tag) {
                        try {
                            UploadImageConfig rsp = new UploadImageConfig();
                            rsp.setBucket(result.optString("Bucket"));
                            rsp.setFolder(result.optString("Folder"));
                            rsp.setCosPath(result.optString("CosPath"));
                            rsp.setSign(result.optString("Sign"));
                            subscriber.onNext(rsp);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onServerError(int result, String request) {
                        // A server error emits null rather than an error, and the flatMap in
                        // publishDynamicWithImages turns that into an empty result for the image.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * params is built once when the Observable is created, so each subscription sends the same
     * content and imglist again.
     */
    private static Observable<ServerResponse<JSONObject>> postDynamic(
        final Context context,
        final String content,
        final String imglist
    ) {
        final QDHttpClient client = new QDHttpClient.Builder()
            .setFlagB(false)
            .setFlagC(false)
            .build();
        final ContentValues params = new ContentValues();
        // Null content is sent as "". Other text is encoded with URLEncoder's single-argument
        // form, which uses the platform default charset.
        params.put("content", content == null ? "" : URLEncoder.encode(content));
        params.put("imglist", imglist);

        return Observable.<ServerResponse<JSONObject>>create(new Observable.OnSubscribe<ServerResponse<JSONObject>>() {
            @Override
            public void call(final Subscriber<? super ServerResponse<JSONObject>> subscriber) {
                client.enqueuePost(context.toString(), Urls.getUserDynamicPublishUrl(), params, new JsonCallback() {

                    // Result becomes 0 when absent, and Data becomes null when it is not an
                    // object.
                    @Override
                    public void onSuccess(JSONObject result, String request, int tag) {
                        try {
                            ServerResponse<JSONObject> response = new ServerResponse<>();
                            response.message = result.optString("Message");
                            response.code = result.optInt("Result");
                            response.data = result.optJSONObject("Data");
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp, String request) {
                        ServerResponse<JSONObject> response;
                        try {
                            try {
                                response = new ServerResponse<>();
                                // With a JSON body, the response keeps its Result code and the
                                // client's error text. Otherwise code is -10002 and message stays
                                // unset.
                                if (null != resp && null != resp.toJson()) {
                                    int code = resp.toJson().optInt("Result");
                                    String message = resp.getErrorMessage();
                                    response.code = code;
                                    response.message = message;

                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                } else {
                                    response.code = -10002;

                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns requestUserDynamicList into an Observable by deserialising the whole body with gson.
     * The TypeToken keeps UserDynamicListInfo as the data type, which a plain class literal would
     * lose.
     */
    public static Observable<ServerResponse<UserDynamicListInfo>> getUserDynamicList(
        final Context context,
        final Gson gson,
        final long userId,
        final int page,
        final int pageSize
    ) {
        return Observable.create(new Observable.OnSubscribe<ServerResponse<UserDynamicListInfo>>() {
            @Override
            public void call(final Subscriber<? super ServerResponse<UserDynamicListInfo>> subscriber) {
                DynamicApi.requestUserDynamicList(context, userId, page, pageSize, new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result, String request, int tag) {
                        try {
                            ServerResponse<UserDynamicListInfo> response = gson.fromJson(
                                result.toString(),
                                new TypeToken<ServerResponse<UserDynamicListInfo>>() {}.getType()
                            );
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }

                    // Failures follow the same mapping as postDynamic: the Result code and error
                    // text from a JSON body, or code -10002 without one.
                    @Override
                    public void onFailure(QDHttpResp resp, String request) {
                        ServerResponse<UserDynamicListInfo> response;
                        try {
                            try {
                                response = new ServerResponse<>();
                                if (null != resp && null != resp.toJson()) {
                                    int code = resp.toJson().optInt("Result");
                                    String message = resp.getErrorMessage();
                                    response.code = code;
                                    response.message = message;

                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                } else {
                                    response.code = -10002;

                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Like getUserDynamicList, but the body is parsed into the raw ServerResponse class, so data
     * gets no specific type.
     */
    public static Observable<ServerResponse> getUserDynamicBrief(
        final Context context,
        final Gson gson,
        final long userId,
        final boolean needTalkList
    ) {
        return Observable.create(new Observable.OnSubscribe<ServerResponse>() {
            @Override
            public void call(final Subscriber<? super ServerResponse> subscriber) {
                DynamicApi.requestUserDynamicBrief(context, userId, needTalkList, new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result, String request, int tag) {
                        ServerResponse response = gson.fromJson(result.toString(), ServerResponse.class);
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }

                    // Uses the same failure mapping as the other wrappers, with -10002 when the
                    // failed response has no JSON.
                    @Override
                    public void onFailure(QDHttpResp resp, String request) {
                        ServerResponse response;
                        try {
                            try {
                                response = new ServerResponse();
                                if (null != resp && null != resp.toJson()) {
                                    int code = resp.toJson().optInt("Result");
                                    String message = resp.getErrorMessage();
                                    response.code = code;
                                    response.message = message;

                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                } else {
                                    response.code = -10002;

                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a GET to the URL from Urls.getMicroBlogPraiseUrl with toUserId, a fixed 0, and
     * needTalkList sent as 1 or 0.
     */
    public static void requestUserDynamicBrief(
        Context context,
        long toUserId,
        boolean needTalkList,
        JsonCallback callback
    ) {
        new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build().enqueueGet(
            context.toString(),
            Urls.getMicroBlogPraiseUrl(toUserId, 0, needTalkList ? 1 : 0),
            callback
        );
    }

    /**
     * Sends a GET to the URL from Urls.getUserTalkListUrl with userId, page and pageSize
     * unchanged; callback gets the JSONObject or the failed response.
     */
    public static void requestUserDynamicList(
        Context context,
        long userId,
        int page,
        int pageSize,
        JsonCallback callback
    ) {
        new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build().enqueueGet(
            context.toString(),
            Urls.getUserTalkListUrl(userId, page, pageSize), callback
        );
    }
}
