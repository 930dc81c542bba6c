/*
 * Stand-in for the config host: the launch config (config.json, ConfigApi) with the URLs of the reader
 * templates that TemplateService downloads, the templates themselves (the app's own bundled template,
 * src/main/assets/article/index.html, the plainest page the reader's JS-bridge calls can drive), and
 * plain one-colour images for the picture URLs in the seed.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.imageio.ImageIO;

class ConfigHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) {
        if (c.path.equals("/sys/android/config.json")) return config(c);
        if (c.path.matches("/tpl/\\w+\\.html")) return template(c);
        if (c.path.matches("/tpl/\\w+\\.js")) {
            String page = template(c);
            return page.substring(page.indexOf("<script>") + 8, page.indexOf("</script>"));
        }
        if (c.path.matches("/img/[\\w-]+\\.png(/\\d+)?")) return image(c.path.replaceFirst("/\\d+$", "")); // an avatar's version may follow
        return null;
    }

    /** The seed's config, with the asking client's address and template URLs that change with the template. */
    private JsonObject config(ApiStubServer.Call c) {
        JsonObject config = c.server.db.getAsJsonObject("config").deepCopy();
        config.addProperty("client_ip", c.clientIp);
        String md5 = md5(template(c));
        String base = c.server.baseUrl() + "/tpl/";
        config.addProperty("tplmd5", base + "index.html?md5=" + md5);
        config.addProperty("jsmd5", base + "index.js?md5=" + md5);
        config.addProperty("modtplmd5", base + "module.html?md5=" + md5);
        config.addProperty("modjsmd5", base + "module.js?md5=" + md5);
        return ApiStubServer.ok(config);
    }

    private static String template(ApiStubServer.Call c) {
        try {
            return new String(Files.readAllBytes(Paths.get("src", "main", "assets", "article", "index.html")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An 8x8 PNG in a colour taken from the path, so that different pictures look different. */
    private static byte[] image(String path) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int i = 0; i < 64; i++) image.setRGB(i % 8, i / 8, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
