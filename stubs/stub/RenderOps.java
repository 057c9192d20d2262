// Stand-in for the studio server's render ops: locate (a part of a picture found with the user's Gemini key),
// toon_assets (the drawing page and its sounds, by version) and toon_key (the key of the page's locked files); and the
// map host (maps.example) that serves the toon's map pictures.
package stub;

import java.awt.image.BufferedImage;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RenderOps {
    public static final String VERSION = "t1";
    /** Keys handed out, per machine. */
    public static final Map<String, Integer> keysGiven = new ConcurrentHashMap<>();
    /** Parts located, per Gemini key. */
    public static final Map<String, Integer> located = new ConcurrentHashMap<>();
    /** Map pictures served, per address. */
    public static final Map<String, Integer> mapsServed = new ConcurrentHashMap<>();

    static final String[] COLOURS = {"red", "green", "blue", "yellow", "black", "white"};
    static final int[] RGB = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x000000, 0xffffff};

    static void install() {
        StubServer.ops.put("locate", RenderOps::locate);
        StubServer.ops.put("toon_assets", RenderOps::toonAssets);
        StubServer.ops.put("toon_key", (args, envelope) -> {
            if (!VERSION.equals(args.optString("version"))) throw new StubServer.Refusal("No such drawing page.", false, 404);
            keysGiven.merge(envelope.optString("machine"), 1, Integer::sum);
            return new JSONObject().put("key", Base64.getEncoder().encodeToString(digest("toon key " + VERSION)));
        });
        StubServer.routes.put("maps.example/", RenderOps::map);
    }

    // A Gemini key looks like "AIza" and 35 more characters; another key is refused. The part is found as the
    // centre of the pixels nearest the colour it names (or, naming none, those least like the picture's corner);
    // "from" points at it from the nearer middle of the picture.
    static Object locate(JSONObject args, JSONObject envelope) throws Exception {
        String key = args.optString("gemini_key");
        if (!key.startsWith("AIza") || key.length() != 39) throw new StubServer.Refusal("The Gemini key was refused.", true, 403);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(args.getString("image"))));
        if (image == null) throw new StubServer.Refusal("Not a picture.", false, 400);
        String part = args.optString("part").toLowerCase();
        int target = image.getRGB(0, 0) & 0xffffff;
        boolean near = false;
        for (int i = 0; i < COLOURS.length; i++) {
            if (part.contains(COLOURS[i])) {
                target = RGB[i];
                near = true;
            }
        }
        int w = image.getWidth(), h = image.getHeight();
        int[] score = new int[w * h];
        int best = near ? Integer.MAX_VALUE : 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pixel = image.getRGB(x, y), distance = 0;
                for (int s = 0; s < 24; s += 8) distance += Math.abs(((pixel >> s) & 255) - ((target >> s) & 255));
                score[y * w + x] = distance;
                best = near ? Math.min(best, distance) : Math.max(best, distance);
            }
        }
        double sx = 0, sy = 0;
        int count = 0;
        for (int i = 0; i < score.length; i++) {
            if (Math.abs(score[i] - best) <= 30) {
                sx += i % w;
                sy += i / w;
                count++;
            }
        }
        located.merge(key, 1, Integer::sum);
        double x = (sx / count + 0.5) / w, y = (sy / count + 0.5) / h;
        double fx = x + (x < 0.5 ? 0.25 : -0.25), fy = y + (y < 0.5 ? 0.25 : -0.25);
        return new JSONObject().put("to", new JSONArray().put(round(x)).put(round(y)))
                .put("from", new JSONArray().put(round(fx)).put(round(fy)));
    }

    // A map picture: a JPEG of the colour its address names (?color=), grained by the address, 640x640.
    static void map(HttpExchange exchange, byte[] body) throws Exception {
        final String address = exchange.getRequestURI().toString();
        int colour = 0x808080;
        for (int i = 0; i < COLOURS.length; i++) if (address.contains("color=" + COLOURS[i])) colour = RGB[i];
        final BufferedImage image = new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB);
        final Random grain = new Random(address.hashCode());
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 640; x++) {
                int pixel = 0;
                for (int s = 0; s < 24; s += 8) pixel |= Math.max(0, Math.min(255, ((colour >> s) & 255) + grain.nextInt(41) - 20)) << s;
                image.setRGB(x, y, pixel);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        mapsServed.merge(address, 1, Integer::sum);
        StubServer.send(exchange, 200, "image/jpeg", out.toByteArray());
    }

    static double round(double value) {
        return Math.round(value * 1000) / 1000.0;
    }

    // The drawing page of version t1: an index.html, a locked engine file, and two sounds (16-bit mono PCM at
    // 22050 Hz); a phone that has this version is told "same".
    static Object toonAssets(JSONObject args, JSONObject envelope) throws Exception {
        JSONObject answer = new JSONObject().put("version", VERSION);
        if (VERSION.equals(args.optString("have"))) return answer.put("same", true);
        String page = "<!doctype html><html><body><canvas id=c></canvas><script src=engine.js></script></body></html>";
        JSONObject files = new JSONObject().put("index.html", b64(page.getBytes(StandardCharsets.UTF_8)));
        if (args.optInt("lock") == 1) files.put("engine.js.lock", b64(digest("engine " + VERSION)));
        else files.put("engine.js", b64("// draws the props".getBytes(StandardCharsets.UTF_8)));
        JSONObject sfx = new JSONObject().put("pop", b64(tone(880, 0.15))).put("thud", b64(tone(110, 0.3)));
        return answer.put("files", files).put("sfx", sfx).put("sfx_rate", 22050);
    }

    static byte[] tone(double hz, double seconds) {
        int samples = (int) (22050 * seconds);
        ByteBuffer data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) data.putShort((short) (Math.sin(2 * Math.PI * hz * i / 22050) * 8000 * (1 - (double) i / samples)));
        return data.array();
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
