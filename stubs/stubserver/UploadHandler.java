/*
 * Stand-in for the picture host: pic_upload.php takes the multipart field pic1 and answers, in the
 * shape of the app's DataPicUpload, the picture's pid (the MD5 of its bytes), which the host then
 * serves under /large/<pid>. A request with no pic1 part gets ret -2 for it.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class UploadHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) {
        if (c.path.equals("/interface/pic_upload.php")) return upload(c);
        if (c.path.startsWith("/large/")) {
            JsonObject pic = c.server.find("pictures", "pid", c.path.substring("/large/".length()));
            return pic == null ? null : Base64.getDecoder().decode(str(pic, "bytes"));
        }
        return null;
    }

    private JsonObject upload(ApiStubServer.Call c) {
        byte[] picture = part(c.body, "pic1");
        JsonObject status = obj("name", "pic1", "pid", "", "ret", -2);
        if (picture != null) {
            String pid = md5(picture);
            status = obj("name", "pic1", "pid", pid, "ret", 1);
            if (c.server.find("pictures", "pid", pid) == null) {
                c.server.list("pictures").add(obj("pid", pid, "bytes", Base64.getEncoder().encodeToString(picture)));
            }
        }
        return ApiStubServer.ok(obj("count", 1, "data", "", "pics", obj("pic_1", status)));
    }

    /** The content of the multipart form's field of that name, or null. */
    private static byte[] part(byte[] body, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (eol <= 0) return null;
        String boundary = "\r\n" + text.substring(0, eol);
        int at = text.indexOf("name=\"" + name + "\"");
        int start = at < 0 ? -1 : text.indexOf("\r\n\r\n", at);
        int end = start < 0 ? -1 : text.indexOf(boundary, start + 4);
        return end < 0 ? null : text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
