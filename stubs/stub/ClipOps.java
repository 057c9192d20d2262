// Stand-in for the clip page's server (labs.google/fx): the account's credit count, picture uploads, clips made
// from their picture (a short MP4 of the still, through ffmpeg) at COST credits each, and the clips' videos.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ClipOps {
    public static final int COST = 20;
    /** The credits left on the signed-in account. */
    public static volatile int credits = 100;
    static final Map<String, File> files = new ConcurrentHashMap<>();
    private static File folder;

    static void install() throws IOException {
        folder = Files.createTempDirectory("clip-page").toFile();
        StubServer.routes.put("labs.google/fx/api/credits", (exchange, body) ->
            StubServer.sendJson(exchange, 200, new JSONObject().put("credits", credits).put("cost", COST)));
        StubServer.routes.put("labs.google/fx/api/upload", ClipOps::upload);
        StubServer.routes.put("labs.google/fx/api/generate", ClipOps::generate);
        StubServer.routes.put("labs.google/fx/media/", (exchange, body) -> {
            final File file = files.get(exchange.getRequestURI().getPath().replaceFirst(".*/", ""));
            if (file == null) StubServer.send(exchange, 404, "text/plain", "no such clip".getBytes());
            else StubServer.send(exchange, 200, "video/mp4", Files.readAllBytes(file.toPath()));
        });
    }

    private static void upload(HttpExchange exchange, byte[] body) throws Exception {
        final String type = exchange.getRequestHeaders().getFirst("Content-Type");
        final File file = new File(folder, "media" + files.size() + (type != null && type.endsWith("png") ? ".png" : ".jpg"));
        Files.write(file.toPath(), body);
        files.put(file.getName(), file);
        StubServer.sendJson(exchange, 200, new JSONObject().put("media", file.getName()));
    }

    // {media, prompt, shape} -> {video, credits}; 402 when the credits don't reach COST.
    private static synchronized void generate(HttpExchange exchange, byte[] body) throws Exception {
        final JSONObject args = new JSONObject(new String(body, "UTF-8"));
        final File picture = files.get(args.optString("media"));
        if (picture == null || args.optString("prompt").isEmpty()) {
            StubServer.sendJson(exchange, 400, new JSONObject().put("error", "A clip needs a picture and a prompt."));
            return;
        }
        if (credits < COST) {
            StubServer.sendJson(exchange, 402, new JSONObject().put("error", "Not enough credits."));
            return;
        }
        final boolean tall = args.optString("shape").equals("9:16");
        final int w = tall ? 180 : 320, h = tall ? 320 : 180;
        final File clip = new File(folder, "clip" + files.size() + ".mp4");
        final Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-loop", "1", "-i", picture.getPath(), "-t", "4",
            "-r", "24", "-vf", "scale=" + w + ":" + h + ":force_original_aspect_ratio=decrease,pad=" + w + ":" + h
                + ":(ow-iw)/2:(oh-ih)/2,format=yuv420p", "-c:v", "libx264", clip.getPath())
            .redirectErrorStream(true).start();
        final String log = new String(ffmpeg.getInputStream().readAllBytes());
        if (ffmpeg.waitFor() != 0) throw new IOException("ffmpeg failed: " + log);
        files.put(clip.getName(), clip);
        credits -= COST;
        StubServer.sendJson(exchange, 200, new JSONObject().put("video", "https://labs.google/fx/media/" + clip.getName())
            .put("credits", credits));
    }
}
