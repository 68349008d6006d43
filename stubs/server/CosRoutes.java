/*
 * Stand-in server (see AppServer): the app's cloud storage for the images of a new dynamic. The api's upload token
 * (authortalk/getimgtoken) names a bucket, a folder and a new path, with a sign for that path alone, sent encrypted
 * with the key that the app and its server share (the setting qd.cos.key; unset, no token is given). The storage
 * (bucket/folder/path, the address that CosUploadManager posts to) keeps a file posted with its path's sign in the
 * temp folder, answers its address ({"code":0,"data":{"access_url":...}}) and serves it back from there.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class CosRoutes {
    static final String BUCKET = "talkimg";
    private static final File STORE = new File(System.getProperty("java.io.tmpdir"), "cos-" + BUCKET);
    /** The sign given for each path not yet uploaded. */
    private static final Map<String, String> signs = new ConcurrentHashMap<>();
    private static final AtomicInteger count = new AtomicInteger();

    private CosRoutes() {
    }

    static void register() {
        AppServer.route("argus/api/v1/authortalk/getimgtoken", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            String key = System.getProperty("qd.cos.key");
            if (key == null) {
                return AppServer.fail(-1, "上传服务不可用");
            }
            String folder = "talk/" + user.get("UserId").getAsLong();
            String path = System.currentTimeMillis() + "_" + count.incrementAndGet();
            String sign = UUID.randomUUID().toString();
            signs.put(folder + "/" + path, sign);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("ASCII"), "AES"));
            JsonObject data = new JsonObject();
            data.addProperty("Bucket", BUCKET);
            data.addProperty("Folder", folder);
            data.addProperty("CosPath", path);
            data.addProperty("Sign", Base64.getEncoder().encodeToString(cipher.doFinal(sign.getBytes("UTF-8"))));
            return AppServer.ok(data);
        });
        AppServer.route(BUCKET + "/", request -> {
            String path = request.path.substring(BUCKET.length() + 1);
            if (!"POST".equals(request.method)) {
                File file = new File(STORE, path);
                return file.isFile() ? file : null;
            }
            byte[] content = request.files.get("filecontent");
            if (!"upload".equals(request.param("op")) || content == null) {
                return AppServer.sdk(-1, "参数错误", null);
            }
            String sign = request.param("sign");
            if (sign == null || !signs.remove(path, sign)) {
                return AppServer.sdk(-97, "签名校验失败", null);
            }
            File file = new File(STORE, path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content);
            JsonObject data = new JsonObject();
            data.addProperty("access_url", AppServer.url() + BUCKET + "/" + path);
            return AppServer.sdk(0, "SUCCESS", data);
        });
    }

    /** A dynamic's images from the addresses its imglist joins with ';' (each shown as it is and as its preview). */
    static JsonArray imageList(String imglist) {
        JsonArray images = new JsonArray();
        for (String address : imglist == null ? new String[0] : imglist.split(";")) {
            if (!address.isEmpty()) {
                JsonObject image = new JsonObject();
                image.addProperty("Img", address);
                image.addProperty("ImgPreview", address);
                images.add(image);
            }
        }
        return images;
    }
}
