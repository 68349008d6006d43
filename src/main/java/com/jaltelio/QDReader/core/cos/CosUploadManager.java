package com.jaltelio.QDReader.core.cos;

import android.content.Context;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the app's cloud storage: each file is put to host/bucket/cosPath with the
 * sign that the app's server handed out for that path. Uploads run on the caller's thread.
 */
public class CosUploadManager {

    /** key that decrypts the upload signs the server sends; the first commit holds none */
    public static final String SIGN_KEY = null;

    private static CosUploadManager instance;

    private CosUploadOptions options = new CosUploadOptions(new CosUploadOptions.CosUploadOptionsBuilder());
    private OkHttpClient client;

    public static synchronized CosUploadManager getInstance() {
        if (instance == null) {
            instance = new CosUploadManager();
        }
        return instance;
    }

    public synchronized void init(Context context, CosUploadOptions options) {
        if (options != null) {
            this.options = options;
        }
        client = new OkHttpClient.Builder()
                .connectTimeout(this.options.getTimeoutSeconds(), TimeUnit.SECONDS)
                .writeTimeout(this.options.getTimeoutSeconds(), TimeUnit.SECONDS)
                .readTimeout(this.options.getTimeoutSeconds(), TimeUnit.SECONDS)
                .build();
    }

    /** puts the local file at bucket/cosPath; returns whether the server took it */
    public boolean upload(String bucket, String localPath, String cosPath, String sign) {
        File file = localPath == null ? null : new File(localPath);
        if (file == null || !file.isFile() || sign == null) {
            return false;
        }
        if (client == null) {
            init(null, options);
        }
        String url = options.getHost() + bucket + "/" + cosPath;
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", sign)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            return response.isSuccessful();
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
