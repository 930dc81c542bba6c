/*
 * Stand-in for the picture host: pic_upload.php takes the multipart field pic1 of a signed-in user and
 * answers, in the shape of the app's DataPicUpload, the picture's pid (the MD5 of its bytes), which the
 * host then serves under /large/<pid>. A request with no session gets ret -1 (login expired), one with
 * no pic1 part ret -2. upload_portrait.php takes the avatar with a ticket of the passport's getst.php in
 * place of the cookies, once; the picture becomes the ticket's user's user_pic, and the avatar's version
 * (AccountHandler) goes up by one. The app asks for its own avatar as the picture's URL and "/<version>".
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
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        if (c.path.equals("/interface/pic_upload.php")) return upload(c, c.user());
        if (c.path.equals("/upload_portrait.php")) return portrait(c);
        if (c.path.startsWith("/large/")) {
            // the avatar's version may follow the pid (/large/<pid>/<version>)
            JsonObject pic = c.server.find("pictures", "pid", c.path.substring("/large/".length()).replaceFirst("/\\d+$", ""));
            return pic == null ? null : Base64.getDecoder().decode(str(pic, "bytes"));
        }
        return null;
    }

    private JsonObject upload(ApiStubServer.Call c, JsonObject user) {
        byte[] picture = part(c.body, "pic1");
        JsonObject status = obj("name", "pic1", "pid", "", "ret", user == null ? -1 : -2);
        if (user != null && picture != null) {
            String pid = md5(picture);
            status = obj("name", "pic1", "pid", pid, "ret", 1);
            if (c.server.find("pictures", "pid", pid) == null) {
                c.server.list("pictures").add(obj("pid", pid, "bytes", Base64.getEncoder().encodeToString(picture)));
            }
        }
        return ApiStubServer.ok(obj("count", 1, "data", "", "pics", obj("pic_1", status)));
    }

    /** The avatar upload: answered as a picture, and refused unless the picture was taken. */
    private JsonObject portrait(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject ticket = c.server.find("tickets", "ticket", c.param("ticket"));
        c.server.list("tickets").remove(ticket);
        JsonObject user = ticket == null ? null : c.server.find("users", "uid", str(ticket, "uid"));
        JsonObject answer = upload(c, user);
        JsonObject status = answer.getAsJsonObject("data").getAsJsonObject("pics").getAsJsonObject("pic_1");
        if (status.get("ret").getAsInt() != 1) throw new ApiStubServer.Refusal(str(status, "ret"), "头像上传失败");
        user.addProperty("user_pic", c.server.baseUrl() + "/large/" + str(status, "pid"));
        user.addProperty("portraits", user.has("portraits") ? user.get("portraits").getAsInt() + 1 : 1);
        return answer;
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
