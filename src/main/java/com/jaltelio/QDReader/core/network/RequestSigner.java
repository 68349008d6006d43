/*
 * Computes request signatures for the HTTP layer. Parameters are collected into a map keyed by
 * lower-cased name with URL-decoded values, then joined in sorted key order as key=value pairs
 * separated by "&". That string is passed to a.c_2.signParams along with a server-adjusted
 * timestamp, the channel id, the secret key, an encrypted flag and a version, and the result is
 * MD5-hashed. signRequest picks the POST-body or GET-URL variant. signJsonParams signs a JSON
 * object the same way, while signJson signs each of its values separately.
 */
package com.jaltelio.QDReader.core.network;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.text.ServerTime;
import com.jaltelio.QDReader.core.text.Md5Utils;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONObject;

public class RequestSigner {
    public RequestSigner() {
    }

    /**
     * Wolfeye signing puts "WolfEye_" in front of the result and forces version 4, whatever the
     * caller passed. Methods other than POST and GET sign nothing, so the result is empty or just
     * the prefix. After an exception, the prefix, if any, is still returned.
     */
    public static String signRequest(String url, String method, RequestBody requestBody, int version, boolean wolfeye) {
        StringBuilder signBoduJson = new StringBuilder();

        try {
            if (wolfeye) {
                signBoduJson.append("WolfEye_");
                version = 4;
            }

            if ("POST".equals(method)) {
                signBoduJson.append(signBody(requestBody, version, wolfeye));
            } else if ("GET".equals(method)) {
                signBoduJson.append(signGetUrl(url, version, wolfeye));
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        return signBoduJson.toString();
    }

    public static String signBody(RequestBody requestBody, int version, boolean wolfeye) {
        TreeMap signedList;
        StringBuilder list;
        if (requestBody != null) {
            signedList = new TreeMap();
            // Form names are lower-cased and values URL-decoded. If two names differ only in case,
            // the later one wins because TreeMap.put replaces. Bodies that are neither form nor
            // multipart leave the map empty and sign the empty string.
            if (requestBody instanceof FormBody) {
                FormBody formBody = (FormBody)requestBody;
                int size = formBody.size();

                for(int i = 0; i < size; ++i) {
                    String name = formBody.encodedName(i);
                    String value = formBody.encodedValue(i);
                    signedList.put(name.toLowerCase(), URLDecoder.decode(value));
                }
            } else if (requestBody instanceof MultipartBody) {
                MultipartBody multipartBody = (MultipartBody)requestBody;
                // Only parts whose body has no content type are signed, each under the key "file",
                // so when several qualify only the last one is kept. Parts with a content type are
                // left out.
                if ("multipart".equals(multipartBody.contentType().type())) {
                    int partCount = multipartBody.size();

                    for(int i = 0; i < partCount; ++i) {
                        MultipartBody.Part part = multipartBody.parts().get(i);

                        try {
                            // the part's body is read through reflection
                            Field bodyField = part.getClass().getDeclaredField("body");
                            bodyField.setAccessible(true);
                            RequestBody partBody = (RequestBody)bodyField.get(part);
                            if (partBody != null) {
                                Buffer buffer = new Buffer();
                                if (partBody.contentType() == null) {
                                    partBody.writeTo(buffer);
                                    signedList.put("file", URLDecoder.decode(buffer.readString(Charset.forName("UTF-8"))));
                                    buffer.clear();
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }

            list = new StringBuilder();
            // Comparing each key with lastKey leaves no trailing "&". Example: fields B=x%20y and
            // a=1 give "a=1&b=x y".
            for (String key : (Set<String>) signedList.keySet()) {
                list.append(key).append("=").append((String)signedList.get(key));
                if (!key.equals(signedList.lastKey())) {
                    list.append("&");
                }
            }
        } else {
            list = new StringBuilder("");
        }

        Logger.d("okhttp", "okhttp post params:" + list.toString());
        // The timestamp is the current time in milliseconds plus the ServerTime.getSyncTime
        // offset, and the encrypted flag is "1" or "0". Nothing in this method catches an
        // exception from this step; signRequest catches it when it is the caller.
        String signed = a.c_2.signParams(AppContext.getInstance(), list.toString(), String.valueOf(System.currentTimeMillis() + ServerTime.getSyncTime()), String.valueOf(AppConfig.getInstance().getChannelId()), AppConfig.getInstance().getSecretKey(), AppConfig.getInstance().isEncrypted() ? "1" : "0", version, wolfeye);
        return Md5Utils.md5(signed);
    }

    /**
     * Returns a new object that maps every key except callbackId to the MD5 of its own signParams
     * output. Keys keep their case, values are not URL-decoded, and wolfeye is always false.
     * Returns null for a null object or when anything throws.
     */
    public static JSONObject signJson(JSONObject jsonObject, int version) {
        if (jsonObject != null) {
            try {
                JSONObject signatures = new JSONObject();
                Iterator keys = jsonObject.keys();

                while(keys.hasNext()) {
                    String key = (String)keys.next();
                    if (!"callbackId".equals(key)) {
                        String value = jsonObject.optString(key);
                        String signed = a.c_2.signParams(AppContext.getInstance(), value, String.valueOf(System.currentTimeMillis() + ServerTime.getSyncTime()), String.valueOf(AppConfig.getInstance().getChannelId()), AppConfig.getInstance().getSecretKey(), AppConfig.getInstance().isEncrypted() ? "1" : "0", version, false);
                        String signValue = Md5Utils.md5(signed);
                        signatures.put(key, signValue);
                    }
                }

                return signatures;
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        return null;
    }

    /**
     * Same sort, join and sign as signBody, but taken from a JSON object's keys via optString;
     * unlike signJson, callbackId is included. A null object signs the empty string, and any
     * exception gives "".
     */
    public static String signJsonParams(JSONObject jsonObject, int version) {
        StringBuilder list;
        try {
            if (jsonObject != null) {
                TreeMap sortedParams = new TreeMap();
                Iterator keys = jsonObject.keys();

                while(keys.hasNext()) {
                    String key = (String)keys.next();
                    String value = jsonObject.optString(key);
                    sortedParams.put(key.toLowerCase(), URLDecoder.decode(value));
                }

                list = new StringBuilder();
                for (String key : (Set<String>) sortedParams.keySet()) {
                    list.append(key).append("=").append((String)sortedParams.get(key));
                    if (!key.equals(sortedParams.lastKey())) {
                        list.append("&");
                    }
                }
            } else {
                list = new StringBuilder("");
            }

            Logger.d("okhttp", "params post params:" + list.toString());
            String signed = a.c_2.signParams(AppContext.getInstance(), list.toString(), String.valueOf(System.currentTimeMillis() + ServerTime.getSyncTime()), String.valueOf(AppConfig.getInstance().getChannelId()), AppConfig.getInstance().getSecretKey(), AppConfig.getInstance().isEncrypted() ? "1" : "0", version, false);
            return Md5Utils.md5(signed);
        } catch (Exception e) {
            Logger.exception(e);
            return "";
        }
    }

    public static String signGetUrl(String url, int version, boolean wolfeye) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            try {
                Logger.d("okhttp", "params get url:" + url);
                // String.split drops trailing empty strings, so a URL with no "?" or only a
                // trailing one has no parameters. More than one "?" throws, which the catch below
                // turns into "".
                String[] urlParts = url.split("\\?");
                String paramGather;
                if (urlParts.length == 1) {
                    paramGather = "";
                } else {
                    if (urlParts.length != 2) {
                        throw new IllegalArgumentException("illegal format url");
                    }

                    paramGather = urlParts[1];
                }

                if (!TextUtils.isEmpty(paramGather)) {
                    TreeMap paramArray = new TreeMap();
                    String[] pairs = paramGather.split("&");
                    int pairCount = pairs.length;

                    for(int i = 0; i < pairCount; ++i) {
                        String pair = pairs[i];
                        // Because split drops a trailing empty piece, both "c" and "c=" give one
                        // element and an empty value. "k=v=w" gives three elements, which makes
                        // the whole signature "".
                        String[] param = pair.split("=");
                        if (param.length == 2) {
                            paramArray.put(param[0].toLowerCase(), URLDecoder.decode(param[1]));
                        } else {
                            if (param.length != 1) {
                                throw new IllegalArgumentException("illegal format url");
                            }

                            paramArray.put(param[0].toLowerCase(), URLDecoder.decode(""));
                        }
                    }

                    // Example: "/api?B=2&a=x%2By&c" is joined as "a=x+y&b=2&c=".
                    StringBuilder builder = new StringBuilder();
                    for (String key : (Set<String>) paramArray.keySet()) {
                        String value = (String)paramArray.get(key);
                        builder.append(key).append("=").append(value);
                        if (!key.equals(paramArray.lastKey())) {
                            builder.append("&");
                        }
                    }

                    paramGather = builder.toString();
                } else {
                    paramGather = "";
                }

                Logger.d("okhttp", "params get params:" + paramGather);
                String signed = a.c_2.signParams(AppContext.getInstance(), paramGather, String.valueOf(System.currentTimeMillis() + ServerTime.getSyncTime()), String.valueOf(AppConfig.getInstance().getChannelId()), AppConfig.getInstance().getSecretKey(), AppConfig.getInstance().isEncrypted() ? "1" : "0", version, wolfeye);
                return Md5Utils.md5(signed);
            } catch (Exception e) {
                Logger.exception(e);
                return "";
            }
        }
    }
}
