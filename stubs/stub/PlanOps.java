// Stand-in for the studio server's planning ops (voice_plan, free_voice, language, recipe_start, recipe_poll,
// sheet) and for the hosts of the listening files (served with Range, their bytes made as they are sent). Every
// answer is worked out from the op's arguments: the voice plan splits the script, the film plan makes one shot per
// heard part (or sentence) with captions from its words, the engine and each shot's engine object from the look, and
// clip prompts where clips are asked.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlanOps {
    /** Planning jobs: id -> {args, polls}. */
    static final Map<String, JSONObject> jobs = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();
    /** The looks that name an engine of their own. */
    private static final List<String> ENGINES = List.of("manga", "caseboard", "toon", "doodle", "techcompare");
    /** Server restarts still to come: each empties the job table before the next poll is answered. */
    public static volatile int restarts;
    /** The film's height for the shape (its width follows) and its frame rate. */
    public static volatile int filmHeight = 720;
    public static volatile int fps = 30;
    /** The listening files' downloads as "name from-byte", in order. */
    public static final List<String> downloads = new CopyOnWriteArrayList<>();
    private static final Map<String, Long> listeningFiles = Map.of("silero_vad.onnx", 643_854L,
        "base-tokens.txt", 816_730L, "base-encoder.int8.onnx", 29_120_534L, "base-decoder.int8.onnx", 130_672_026L);

    static void install() {
        VoiceServiceRoutes.install();
        StubServer.ops.put("voice_plan", PlanOps::voicePlan);
        StubServer.ops.put("free_voice", (args, envelope) -> VoiceServiceRoutes.freeVoice(args.optString("voice")));
        StubServer.ops.put("language", PlanOps::language);
        StubServer.ops.put("recipe_start", (args, envelope) -> {
            final String key = args.optString("gemini_key");
            if (key.length() > 0 && (!key.startsWith("AIza") || key.length() != 39)) {
                throw new StubServer.Refusal("The Gemini key was refused.", true, 403);
            }
            final String job = "j" + counter.incrementAndGet();
            jobs.put(job, new JSONObject().put("args", args).put("polls", 0));
            return new JSONObject().put("job", job);
        });
        StubServer.ops.put("recipe_poll", PlanOps::poll);
        StubServer.ops.put("sheet", PlanOps::sheet);
        StubServer.routes.put("github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/", PlanOps::listeningFile);
        StubServer.routes.put("huggingface.co/sample-user/sherpa-onnx-whisper-base/resolve/main/", PlanOps::listeningFile);
    }

    private static List<String> sentences(String text) {
        final List<String> out = new ArrayList<>();
        for (String s : text.split("(?<=[.!?])\\s+|\\n+")) if (s.trim().matches("(?s).*\\w.*")) out.add(s.trim());
        return out;
    }

    /** The script in pieces (one a paragraph, long ones cut at sentence ends near 400 characters) and the service. */
    private static Object voicePlan(JSONObject args, JSONObject envelope) throws Exception {
        final String voice = args.optString("voice");
        final int colon = voice.indexOf(':');
        final String service = colon > 0 ? voice.substring(0, colon) : "";
        final JSONArray pieces = new JSONArray();
        int chars = 0;
        for (String paragraph : args.optString("script").split("\\n\\s*\\n")) {
            String piece = "";
            for (String sentence : sentences(paragraph)) {
                if (piece.length() > 0 && piece.length() + sentence.length() > 400) {
                    pieces.put(new JSONObject().put("text", piece).put("gap", 0.3));
                    piece = "";
                }
                piece = piece.isEmpty() ? sentence : piece + " " + sentence;
            }
            if (piece.length() > 0) pieces.put(new JSONObject().put("text", piece).put("gap", 0.3));
        }
        for (int i = 0; i < pieces.length(); i++) chars += pieces.getJSONObject(i).getString("text").length();
        if (pieces.length() == 0) throw new StubServer.Refusal("The script has no words to speak.", false, 400);
        final JSONObject plan = new JSONObject().put("pieces", pieces).put("chars", chars).put("service", service)
            .put("free", service.isEmpty()).put("attempts", 3).put("timeout", 60).put("poll", 1);
        if (service.isEmpty()) return plan.put("credits", 0).put("model", "edge").put("edge", VoiceServiceRoutes.freeVoice(voice));
        final String base = service.equals("el") ? "https://api.elevenlabs.io"
            : service.equals("ai33") ? "https://api.ai33.pro" : service.equals("vb") ? "https://api.voxbolo.com" : null;
        if (base == null) throw new StubServer.Refusal("Unknown voice service " + service + ".", false, 400);
        final JSONObject settings = service.equals("vb") ? new JSONObject().put("speed", args.optDouble("vb_rate", 0.5) * 2)
            : new JSONObject();
        return plan.put("credits", chars).put("model", "standard").put("base", base)
            .put("voice", voice.substring(colon + 1)).put("settings", settings);
    }

    /** The script's language from its letters' scripts; Latin letters count as English. */
    private static Object language(JSONObject args, JSONObject envelope) {
        final String script = args.optString("script");
        final Object[][] blocks = {{Character.UnicodeScript.CYRILLIC, "ru"}, {Character.UnicodeScript.ARABIC, "ar"},
            {Character.UnicodeScript.DEVANAGARI, "hi"}, {Character.UnicodeScript.HAN, "zh"},
            {Character.UnicodeScript.HIRAGANA, "ja"}, {Character.UnicodeScript.HANGUL, "ko"},
            {Character.UnicodeScript.GREEK, "el"}, {Character.UnicodeScript.THAI, "th"}};
        final int[] counts = new int[blocks.length];
        script.codePoints().filter(Character::isLetter).forEach(c -> {
            for (int i = 0; i < blocks.length; i++) if (Character.UnicodeScript.of(c) == blocks[i][0]) counts[i]++;
        });
        int best = -1;
        for (int i = 0; i < blocks.length; i++) if (counts[i] > 0 && (best < 0 || counts[i] > counts[best])) best = i;
        return best < 0 ? "en" : blocks[best][1];
    }

    private static Object poll(JSONObject args, JSONObject envelope) throws Exception {
        if (restarts > 0) {
            restarts--;
            jobs.clear();
        }
        final JSONObject job = jobs.get(args.optString("job"));
        if (job == null) return new JSONObject().put("state", "gone");
        // Planning takes until the second poll.
        final int polls = job.getInt("polls") + 1;
        job.put("polls", polls);
        if (polls < 2) return new JSONObject().put("state", "working");
        final JSONObject start = job.getJSONObject("args");
        // One shot per heard part; with nothing heard, the script's sentences share the voiceover's length.
        final JSONArray parts = start.optJSONArray("parts") == null ? new JSONArray() : start.getJSONArray("parts");
        final JSONArray heard = new JSONArray();
        for (int i = 0; i < parts.length(); i++) {
            if (parts.getJSONObject(i).optString("text").trim().length() > 0) heard.put(parts.getJSONObject(i));
        }
        if (heard.length() == 0) {
            final List<String> lines = sentences(start.optString("script"));
            final double each = start.optDouble("seconds", 0) / Math.max(1, lines.size());
            for (int i = 0; i < lines.size() && each > 0; i++) {
                heard.put(new JSONObject().put("start", i * each).put("end", (i + 1) * each).put("text", lines.get(i)));
            }
        }
        if (heard.length() == 0) {
            return new JSONObject().put("state", "failed").put("error", "Nothing to plan: no words were heard and the script has none.");
        }
        final String look = start.optString("look");
        final JSONArray shots = new JSONArray();
        final JSONArray captions = new JSONArray();
        for (int i = 0; i < heard.length(); i++) {
            final JSONObject part = heard.getJSONObject(i);
            final double from = part.getDouble("start");
            final double to = part.getDouble("end");
            final String text = part.getString("text").trim();
            final JSONObject shot = new JSONObject().put("start", from).put("end", to).put("text", text)
                .put("prompt", (look.isEmpty() ? "A picture" : "A " + look + " picture") + " of: " + text).put("move", "static");
            if (ENGINES.contains(look) && !look.equals("toon")) shot.put(look, engineData(look, i, heard.length(), text, to - from));
            // Asked clips (the app asks only for a look that has them) move the first two pictures.
            if (start.optString("clips").length() > 0 && i < 2) {
                shot.put("clip", new JSONObject().put("prompt", "The picture comes alive: " + text).put("plain", text));
            }
            shots.put(shot);
            final String[] words = text.split("\\s+");
            for (int w = 0; w < words.length; w++) {
                captions.put(new JSONObject().put("start", from + (to - from) * w / words.length)
                    .put("end", from + (to - from) * (w + 1) / words.length).put("text", words[w]));
            }
        }
        final String engine = ENGINES.contains(look) ? look : "";
        final JSONObject sides = StudioOps.settings(start);
        final JSONObject result = new JSONObject().put("shots", shots).put("captions", captions)
            .put("film", new JSONObject().put("aspect", start.optString("shape", "landscape")).put("fps", fps)
                .put("w", filmHeight * sides.getInt("w") / sides.getInt("h")).put("h", filmHeight)
                .put("caption_style", start.optString("captions", "on")).put("caption_color", start.optString("caption_color")))
            .put("world", false).put("engine", engine).put("note", heard.length() + " shots from " + parts.length() + " heard parts")
            .put("film_id", counter.incrementAndGet());
        if (shots.getJSONObject(0).has("clip")) {
            result.put("clips", new JSONObject().put("model", "Fast").put("cost", ClipOps.COST)
                .put("shape", start.optString("shape").equals("portrait") ? "9:16" : "16:9").put("written", Math.min(2, shots.length())));
        }
        if (engine.equals("toon")) {
            // The toon's props: its length at 30 frames a second, each shot's first frame and colour; a pop on each shot.
            final JSONArray scenes = new JSONArray(), cues = new JSONArray();
            for (int i = 0; i < heard.length(); i++) {
                final int at = (int) Math.round(heard.getJSONObject(i).getDouble("start") * 30);
                scenes.put(new JSONObject().put("at", at).put("bg", new String[] {"#ff0000", "#00ff00", "#0000ff"}[i % 3]));
                cues.put(new JSONArray().put("pop").put(at));
            }
            final int frames = (int) Math.round(heard.getJSONObject(heard.length() - 1).getDouble("end") * 30);
            result.put("toon", new JSONObject().put("props", new JSONObject().put("frames", frames).put("shots", scenes)).put("cues", cues));
        }
        final String character = start.optString("character");
        if (character.length() > 0 || look.length() > 0) {
            result.put("dress", new JSONObject().put("character", character).put("style", look)
                .put("sheet", character).put("style_ref", look.isEmpty() ? "" : "look-" + look));
        }
        return new JSONObject().put("state", "done").put("result", result);
    }

    /**
     * A shot's object for its engine, from its words (each at its share of the shot's seconds): manga and caseboard
     * point at the longest word's part of the picture (placed later with op locate), doodle writes the words, and
     * techcompare shows in turn a scene, a table and bars of the words' letters.
     */
    private static JSONObject engineData(String engine, int index, int count, String text, double seconds) throws Exception {
        final String[] words = text.replaceAll("[^\\p{L}\\p{N}\\s']", "").trim().split("\\s+");
        final JSONArray timed = new JSONArray();
        String longest = words[0];
        for (int w = 0; w < words.length; w++) {
            timed.put(new JSONObject().put("w", words[w]).put("s", seconds * w / words.length));
            if (words[w].length() > longest.length()) longest = words[w];
        }
        final JSONArray pointer = new JSONArray().put(new JSONObject().put("t", longest).put("part", "the " + longest));
        switch (engine) {
            case "manga":
                return new JSONObject().put("words", timed).put("hot", new JSONArray().put(longest)).put("labels", pointer);
            case "caseboard":
                return index == count - 1 && count > 1 ? new JSONObject().put("kind", "wall")
                    : new JSONObject().put("kind", "pin").put("script", text).put("sticky", longest)
                        .put("card", new JSONObject().put("big", words[0])).put("arrows", pointer);
            case "doodle":
                return new JSONObject().put("words", timed).put("label", longest).put("stamp", longest.toUpperCase());
            default:
                final JSONArray cols = new JSONArray(), values = new JSONArray(), shown = new JSONArray(), rows = new JSONArray();
                int best = 0;
                for (int w = 0; w < Math.min(3, words.length); w++) {
                    if (words[w].length() > words[best].length()) best = w;
                    cols.put(words[w]);
                    values.put(words[w].length());
                    shown.put(String.valueOf(words[w].length()));
                    rows.put(new JSONArray().put(words[w]).put(String.valueOf(words[w].length())));
                }
                if (index % 3 == 1) {
                    return new JSONObject().put("kind", "table").put("table", new JSONObject().put("cols", new JSONArray().put("Word").put("Letters"))
                        .put("rows", rows));
                }
                return index % 3 == 0 ? new JSONObject().put("kind", "scene").put("names", new JSONArray().put(longest)).put("section", words[0])
                    : new JSONObject().put("kind", "bars").put("bars", new JSONObject().put("cols", cols).put("values", values)
                        .put("shown", shown).put("best", best).put("head", "Letters"));
        }
    }

    /** A sheet: a plain picture in a colour of its own, drawn for its id. */
    private static Object sheet(JSONObject args, JSONObject envelope) throws Exception {
        final String id = args.getString("id");
        final BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        final java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB(Math.floorMod(id.hashCode(), 360) / 360f, 0.6f, 0.8f)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new JSONObject().put("name", id + ".png").put("type", "image/png")
            .put("data", Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    /** A listening file of its size, byte i being (i * 31 + the name's length) mod 256; a Range gives its rest. */
    private static void listeningFile(HttpExchange exchange, byte[] body) throws Exception {
        final String path = exchange.getRequestURI().getPath();
        final String name = path.substring(path.lastIndexOf('/') + 1);
        final Long size = listeningFiles.get(name);
        if (size == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        final String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the start of a Range is read and its end is ignored, so a request such as
        // "bytes=100-199" still gets every byte from 100 to the file's end, while a host that
        // follows the HTTP range rules sends just the span asked for.
        final long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        downloads.add(name + " " + from);
        if (from >= size) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        if (range != null) exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(range == null ? 200 : 206, size - from);
        final byte[] buffer = new byte[65536];
        try (OutputStream out = exchange.getResponseBody()) {
            for (long at = from; at < size; ) {
                final int n = (int) Math.min(buffer.length, size - at);
                // The bytes come from this formula, not from the model files the real release
                // hosts serve, so only the sizes and the resumed offsets are meaningful to the
                // downloader here.
                for (int i = 0; i < n; i++) buffer[i] = (byte) ((at + i) * 31 + name.length());
                out.write(buffer, 0, n);
                at += n;
            }
        }
    }
}
