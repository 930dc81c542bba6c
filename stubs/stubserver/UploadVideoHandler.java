/*
 * Stand-in for the video upload server that com.yixia.upload's S3 client calls: create.json opens an
 * upload (scid, upload id, storage "s3"), block_url.json names where a part goes (a PUT to this
 * server; part 0 is the cover), the PUT stores the part and answers its MD5 as ETag, and
 * finish_upload.json joins parts 1.. in order, refusing when their size or MD5 is not the file's.
 * Uploads are kept under "videos" (scid, file_size, parts, then size and bytes in Base64). Before that,
 * register.json gives a user (userId) its uploader id (MPID, kept under "video_users") and a new token.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class UploadVideoHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) {
        String[] part = c.path.split("/");
        if (part.length == 5 && c.path.startsWith("/video/part/") && "PUT".equals(c.method)) {
            JsonObject upload = c.server.find("videos", "scid", part[3]);
            if (upload == null) return null;
            upload.getAsJsonObject("parts").addProperty(part[4], Base64.getEncoder().encodeToString(c.body));
            c.etag = md5(c.body);
            return obj("size", c.body.length);
        }
        if (!"api.upload.example".equals(c.host)) return null;
        if (c.path.equals("/m/register.json")) {
            if (c.param("userId").isEmpty()) return obj("status", 400, "msg", "no user");
            JsonObject user = c.server.find("video_users", "userId", c.param("userId"));
            if (user == null) c.server.list("video_users").add(user = obj("userId", c.param("userId"), "MPID", c.server.token()));
            user.addProperty("token", c.server.token());
            return obj("status", 200, "msg", "OK", "MPID", str(user, "MPID"), "token", str(user, "token"),
                    "MPToken", str(user, "token"), "MPExpire", System.currentTimeMillis() / 1000 + 30 * 86400);
        }
        if (c.path.equals("/video/create.json")) {
            String scid = c.server.token();
            c.server.list("videos").add(obj("scid", scid, "uploadId", c.server.token(), "file_size",
                    c.param("file_size"), "file_md5", c.param("file_md5"), "parts", new JsonObject()));
            return obj("scid", scid, "uploadId", str(c.server.find("videos", "scid", scid), "uploadId"),
                    "server", c.server.baseUrl(), "base_storage", "s3");
        }
        JsonObject upload = c.server.find("videos", "scid", c.param("scid"));
        if (c.path.equals("/video/block_url.json")) {
            if (upload == null) return obj("error_code", 20001, "error", "no such upload");
            return obj("uploadId", str(upload, "uploadId"), "host", c.server.baseUrl(),
                    "url", "/video/part/" + str(upload, "scid") + "/" + c.param("number"), "restart", 0);
        }
        if (c.path.equals("/video/finish_upload.json")) {
            if (upload == null) return obj("error_code", 20001, "error", "no such upload");
            ByteArrayOutputStream video = new ByteArrayOutputStream();
            JsonObject parts = upload.getAsJsonObject("parts");
            for (int n = 1; parts.has(String.valueOf(n)); n++) {
                byte[] one = Base64.getDecoder().decode(str(parts, String.valueOf(n)));
                video.write(one, 0, one.length);
            }
            byte[] bytes = video.toByteArray();
            if (!String.valueOf(bytes.length).equals(c.param("file_size")) || !md5(bytes).equals(c.param("file_md5"))) {
                return obj("error_code", 20002, "error", "parts make " + bytes.length + " bytes");
            }
            upload.addProperty("size", bytes.length);
            upload.addProperty("bytes", Base64.getEncoder().encodeToString(bytes));
            String base = c.server.baseUrl() + "/video/part/" + str(upload, "scid");
            return obj("scid", str(upload, "scid"), "img", base + "/0", "media_url", base + "/1");
        }
        return null;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
