// Stand-in for the studio server's account, data, checkout, referral and update ops, the voice services' credits
// and the update package host: free films counted per machine and day, referral codes taken once, Unlimited never
// on (a checkout stays unpaid), the newest release an APK made by aapt for the app's package, served with Range.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the studio ops on StubServer, plus routes for the download host and the credits path
 * of three voice hosts, and keeps its state in shared static fields. The account op gives each
 * machine a code derived from a SHA-256 hash of its name, records the code in codes, and reports
 * free films left from used, where a day's count over FREE_PER_DAY gives 0, not a negative.
 * refer_use works only after account has run for the code's owner, and each machine can redeem
 * once. The release file is built on the first update call from a machine with an older code, so
 * serveRelease answers 404 until then. It serves the file from a Range start, records that header
 * in lastRange, and gives 416 when the start is past the end.
 */
public final class StudioOps {
    public static final int FREE_PER_DAY = 3;
    public static final int BONUS = 3;
    /** Films made per "machine day", as the film ops count them. */
    public static final Map<String, Integer> used = new ConcurrentHashMap<>();
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    public static final Set<String> redeemed = ConcurrentHashMap.newKeySet();
    /** The newest release: version name, code, package and its file (made on the first update check). */
    public static String releaseName = "1.1";
    public static int releaseCode = 4;
    public static String releasePackage = "online.belderio.blockstorymaker";
    public static File releaseFile;
    public static volatile String lastRange;

    static void install() {
        StubServer.ops.put("studio", (args, env) -> studio(args.optString("lang", "en")));
        StubServer.ops.put("account", (args, env) -> account(env.optString("machine")));
        StubServer.ops.put("unlimited", (args, env) -> new JSONObject().put("active", false));
        StubServer.ops.put("settings", (args, env) -> settings(args));
        StubServer.ops.put("update", (args, env) -> update(args));
        StubServer.ops.put("checkout", (args, env) -> new JSONObject().put("method", "card").put("url",
            "https://studio.example/bsm/checkout?product=" + args.optString("product") + "&machine=" + env.optString("machine")));
        StubServer.ops.put("refer_use", (args, env) -> refer(args.optString("code").trim().toUpperCase(), env.optString("machine")));
        StubServer.routes.put("downloads.example/", StudioOps::serveRelease);
        for (String host : new String[]{"api.voxbolo.com", "api.ai33.pro", "api.elevenlabs.io"}) {
            StubServer.routes.put(host + "/v3/credits", StudioOps::credits);
        }
    }

    public static String today(String machine) {
        return machine + "/" + LocalDate.now();
    }

    static JSONObject account(String machine) throws Exception {
        final String code = "F" + sha256(machine.getBytes()).substring(0, 7).toUpperCase();
        codes.put(code, machine);
        final int left = Math.max(0, FREE_PER_DAY - used.getOrDefault(today(machine), 0));
        return new JSONObject().put("id", 1 + Math.abs(machine.hashCode() % 100000)).put("name", "Account " + code)
            .put("code", code).put("bonus", BONUS).put("free_left", left).put("free_per_day", FREE_PER_DAY).put("unlimited", false);
    }

    static JSONObject refer(String code, String machine) throws Exception {
        final String owner = codes.get(code);
        if (owner == null) throw new StubServer.Refusal("This code is not known.", false, 404);
        if (owner.equals(machine)) throw new StubServer.Refusal("This is your own code.", false, 400);
        if (!redeemed.add(machine)) throw new StubServer.Refusal("You have used a code already.", false, 409);
        return new JSONObject().put("code", code).put("bonus", BONUS);
    }

    // The studio data in the asked language (English for every other).
    static JSONObject studio(String lang) throws Exception {
        return new JSONObject().put("lang", lang)
            .put("texts", new JSONObject().put("step0", "Step 1: open voxbolo.com, sign in and create a key.")
                .put("step1", "Step 2: paste your key here. It starts with vb_."))
            .put("categories", list("story", "Story", "facts", "Facts", "news", "News"))
            .put("looks", new JSONArray().put(new JSONObject().put("id", "stick").put("label", "Stick figures")
                    .put("voice", new JSONObject().put("pitch", 1.15).put("speed", 1.1)))
                .put(new JSONObject().put("id", "comic").put("label", "Comic").put("clips", true).put("cast", "heroes"))
                .put(new JSONObject().put("id", "manga").put("label", "Manga").put("clips", true))
                .put(new JSONObject().put("id", "doodle").put("label", "Doodle"))
                .put(new JSONObject().put("id", "caseboard").put("label", "Case board"))
                .put(new JSONObject().put("id", "techcompare").put("label", "Tech compare"))
                .put(new JSONObject().put("id", "toon").put("label", "Toon")))
            .put("shapes", list("landscape", "Landscape", "portrait", "Portrait", "square", "Square"))
            .put("captions", list("on", "On", "off", "Off"))
            .put("caption_colors", list("yellow", "Yellow", "white", "White", "green", "Green"))
            .put("clip_styles", list("off", "No clips", "moving", "Moving clips"))
            .put("voice", new JSONObject().put("base", "https://api.voxbolo.com").put("vb_rate", 0.5)
                .put("narrators", new JSONArray().put(new JSONObject().put("id", "vb:anna").put("label", "Anna"))
                    .put(new JSONObject().put("id", "en-free").put("label", "Sam").put("group", "Free").put("note", "free")
                        .put("sample", "Hello. I can read your script for free.")))
                .put("voxbolo", new JSONObject().put("provider", "espeak").put("group", "Voxbolo").put("base", "https://api.voxbolo.com").put("tag", "vb:"))
                .put("own_keys", new JSONObject().put("eleven", new JSONObject().put("base", "https://api.elevenlabs.io").put("tag", "el:")))
                .put("key", new JSONObject().put("service", "vb").put("steps", 2)));
    }

    static JSONArray list(String... idLabel) throws Exception {
        final JSONArray out = new JSONArray();
        for (int i = 0; i < idLabel.length; i += 2) out.put(new JSONObject().put("id", idLabel[i]).put("label", idLabel[i + 1]));
        return out;
    }

    // The film settings for the chosen ones: the shape gives the aspect and its sides, a look with a voice of its own
    // the pitch and speed.
    static JSONObject settings(JSONObject args) throws Exception {
        final String shape = args.optString("shape", "landscape");
        final int w = shape.equals("portrait") ? 9 : shape.equals("square") ? 1 : 16;
        final int h = shape.equals("portrait") ? 16 : shape.equals("square") ? 1 : 9;
        final JSONObject out = new JSONObject(args.toString()).put("aspect", shape).put("w", w).put("h", h);
        final JSONArray looks = studio("en").getJSONArray("looks");
        for (int i = 0; i < looks.length(); i++) {
            final JSONObject voice = looks.getJSONObject(i).optJSONObject("voice");
            if (voice != null && looks.getJSONObject(i).optString("id").equals(args.optString("look"))) {
                out.put("pitch", voice.getDouble("pitch")).put("speed", voice.getDouble("speed"));
            }
        }
        return out;
    }

    static synchronized JSONObject update(JSONObject args) throws Exception {
        final long code = args.optLong("code");
        if (code >= releaseCode) return new JSONObject();
        if (releaseFile == null) releaseFile = buildRelease();
        return new JSONObject().put("version", releaseName).put("behind", releaseCode - code)
            .put("url", "https://downloads.example/" + releaseFile.getName()).put("size", releaseFile.length())
            .put("hash", sha256(Files.readAllBytes(releaseFile.toPath())));
    }

    // A package of the release: the app's manifest with the release's version, packed by aapt.
    static File buildRelease() throws Exception {
        final File dir = Files.createTempDirectory("release").toFile();
        final File manifest = new File(dir, "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
            + releasePackage + "\" android:versionCode=\"" + releaseCode + "\" android:versionName=\"" + releaseName + "\"/>");
        final File apk = new File(dir, "app-" + releaseName + ".apk");
        final Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
            "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        return apk;
    }

    static void serveRelease(HttpExchange exchange, byte[] body) throws Exception {
        final File file = releaseFile;
        if (file == null || !exchange.getRequestURI().getPath().endsWith("/" + file.getName())) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        final byte[] data = Files.readAllBytes(file.toPath());
        final String range = lastRange = exchange.getRequestHeaders().getFirst("Range");
        final int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= data.length) {
            StubServer.send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        if (range != null) exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        StubServer.send(exchange, range == null ? 200 : 206, "application/vnd.android.package-archive",
            java.util.Arrays.copyOfRange(data, from, data.length));
    }

    // A voice service's credits for the key in xi-api-key: its account's (VoiceServiceRoutes), as the voices are paid.
    static void credits(HttpExchange exchange, byte[] body) throws Exception {
        final Long credits = VoiceServiceRoutes.credits(exchange);
        if (credits == null) {
            StubServer.sendJson(exchange, 401, new JSONObject().put("message", "invalid key"));
            return;
        }
        StubServer.sendJson(exchange, 200, new JSONObject().put("credits", credits).put("vb_rate", 0.5));
    }

    static String sha256(byte[] data) throws Exception {
        final StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) out.append(String.format("%02x", b & 255));
        return out.toString();
    }
}
