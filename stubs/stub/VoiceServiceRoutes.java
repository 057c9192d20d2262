// Stand-in for the voice services: elevenlabs' v1 text-to-speech, the v3 order-and-poll API of voxbolo and ai33,
// and the free edge voice; routes of StubServer that speak with espeak-ng (mp3 through ffmpeg). Accounts hold
// credits per key, a key of the service's shape has one: another key gets 401, an account without the credits a
// piece needs 402.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class VoiceServiceRoutes {
    /** The services' accounts: key -> credits left (one credit a character); each opens with 10000. */
    public static final Map<String, Long> accounts = new ConcurrentHashMap<>();
    /** Free voice tokens handed out with the edge details: token -> valid until (ms). */
    static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** v3 orders: id -> {text, voice, polls}. */
    static final Map<String, JSONObject> tasks = new ConcurrentHashMap<>();
    /** Pieces spoken by every service together. */
    public static final AtomicInteger spoken = new AtomicInteger();
    private static final AtomicInteger orders = new AtomicInteger();

    static void install() {
        for (String host : new String[]{"api.elevenlabs.io", "api.voxbolo.com", "api.ai33.pro"}) {
            StubServer.routes.put(host + "/v1/text-to-speech/", VoiceServiceRoutes::speech);
            StubServer.routes.put(host + "/v3/text-to-speech", VoiceServiceRoutes::order);
            StubServer.routes.put(host + "/v3/task/", VoiceServiceRoutes::task);
            StubServer.routes.put(host + "/v3/audio/", VoiceServiceRoutes::audio);
        }
        StubServer.routes.put("speech.example/free/speak", VoiceServiceRoutes::freeSpeech);
    }

    /** The edge details of the free voice (op free_voice, and a free voice plan): a fresh token good for 240 s. */
    static JSONObject freeVoice(String voice) throws Exception {
        final String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + 240_000L);
        return new JSONObject().put("url", "https://speech.example/free/speak").put("token", token)
            .put("name", voice.isEmpty() ? "en-US-Free" : voice).put("rate", "+0%").put("pitch", "+0Hz").put("good_for", 240);
    }

    private static void freeSpeech(HttpExchange exchange, byte[] body) throws Exception {
        final JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        final Long until = tokens.get(request.optString("token"));
        if (until == null || until < System.currentTimeMillis()) {
            StubServer.sendJson(exchange, 401, new JSONObject().put("error", "token expired"));
            return;
        }
        final int rate = Integer.parseInt(request.optString("rate", "+0%").replaceAll("[^-0-9]", "").replaceAll("^$", "0"));
        StubServer.send(exchange, 200, "audio/mpeg", speak(request.getString("text"), request.optString("voice"), rate));
    }

    /** The credits of the request's key (xi-api-key): 16 or more characters, voxbolo's starting vb_; else null. */
    static Long credits(HttpExchange exchange) {
        final String key = String.valueOf(exchange.getRequestHeaders().getFirst("xi-api-key"));
        final boolean voxbolo = exchange.getRequestURI().getPath().startsWith("/api.voxbolo.com");
        return key.length() < 16 || voxbolo && !key.startsWith("vb_") ? null : accounts.computeIfAbsent(key, k -> 10000L);
    }

    /** The account of the request's key, or null when an error answer was sent. */
    private static String account(HttpExchange exchange, String text, boolean v3) throws Exception {
        final String key = String.valueOf(exchange.getRequestHeaders().getFirst("xi-api-key"));
        final Long credits = credits(exchange);
        String status = null;
        String message = null;
        int code = 200;
        if (credits == null) {
            code = 401;
            status = "invalid_api_key";
            message = "Invalid API key.";
        } else if (text != null && credits < text.length()) {
            code = 402;
            status = "quota_exceeded";
            message = "This request needs " + text.length() + " credits; the account has " + credits + ".";
        }
        if (code == 200) {
            if (text != null) accounts.put(key, credits - text.length());
            return key;
        }
        StubServer.sendJson(exchange, code, v3 ? new JSONObject().put("success", false).put("message", message)
            : new JSONObject().put("detail", new JSONObject().put("status", status).put("message", message)));
        return null;
    }

    private static void speech(HttpExchange exchange, byte[] body) throws Exception {
        final JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        final String text = request.getString("text");
        if (account(exchange, text, false) == null) return;
        final String path = exchange.getRequestURI().getPath();
        StubServer.send(exchange, 200, "audio/mpeg", speak(text, path.substring(path.lastIndexOf('/') + 1), 0));
    }

    private static void order(HttpExchange exchange, byte[] body) throws Exception {
        final JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        final String text = request.getString("text");
        if (account(exchange, text, true) == null) return;
        final String id = "t" + orders.incrementAndGet();
        tasks.put(id, new JSONObject().put("text", text).put("voice", request.optString("voice_id")).put("polls", 0));
        StubServer.sendJson(exchange, 200, new JSONObject().put("success", true).put("task_id", id));
    }

    private static void task(HttpExchange exchange, byte[] body) throws Exception {
        if (account(exchange, null, true) == null) return;
        final String path = exchange.getRequestURI().getPath();
        final JSONObject task = tasks.get(path.substring(path.lastIndexOf('/') + 1));
        if (task == null) {
            StubServer.sendJson(exchange, 404, new JSONObject().put("message", "No such task."));
            return;
        }
        // The clip is ready from the second look on.
        final int polls = task.getInt("polls") + 1;
        task.put("polls", polls);
        final JSONObject answer = new JSONObject().put("status", polls < 2 ? "processing" : "done");
        if (polls >= 2) {
            final String host = path.substring(1, path.indexOf('/', 1));
            answer.put("credit_cost", task.getString("text").length()).put("metadata", new JSONObject()
                .put("audio_url", "https://" + host + "/v3/audio/" + path.substring(path.lastIndexOf('/') + 1) + ".mp3"));
        }
        StubServer.sendJson(exchange, 200, answer);
    }

    private static void audio(HttpExchange exchange, byte[] body) throws Exception {
        final String path = exchange.getRequestURI().getPath();
        final JSONObject task = tasks.get(path.substring(path.lastIndexOf('/') + 1).replace(".mp3", ""));
        if (task == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.send(exchange, 200, "audio/mpeg", speak(task.getString("text"), task.getString("voice"), 0));
    }

    /** The text spoken in the voice (VoiceOps.speak), counted; rate is in percent. */
    static byte[] speak(String text, String voice, int rate) throws Exception {
        spoken.incrementAndGet();
        return VoiceOps.speak(voice, text, (rate < 0 ? "" : "+") + rate + "%", "+0Hz");
    }
}
