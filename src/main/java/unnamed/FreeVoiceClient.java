/*
 * The app's client of the free edge voice. The studio server's op free_voice hands over the voice
 * details (url, token, name, rate, pitch, good_for); the text is posted to the details' url and the
 * audio bytes of the answer are written to the out file. A refused token (401, 403) means the details
 * are stale: VoiceTokenException, and the caller fetches fresh ones.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public final class FreeVoiceClient {
    private FreeVoiceClient() {
    }

    public static void synthesizeToFile(JSONObject details, String text, File out, Function0<Boolean> keepGoing) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(details.getString("url")).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        byte[] body = new JSONObject().put("token", details.optString("token")).put("voice", details.optString("name"))
                .put("rate", details.optString("rate")).put("pitch", details.optString("pitch")).put("text", text)
                .toString().getBytes(StandardCharsets.UTF_8);
        File part = new File(out.getPath() + ".part");
        try {
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body);
            }
            int status = connection.getResponseCode();
            if (status == 401 || status == 403) throw new VoiceTokenException("The free voice refused its details (" + status + ").");
            if (status != 200) throw new IOException("The free voice answered " + status + ".");
            long size = 0;
            try (InputStream in = connection.getInputStream(); OutputStream os = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) > 0; size += count) {
                    if (!keepGoing.invoke()) throw new CancellationException("Stopped.");
                    os.write(buffer, 0, count);
                }
            }
            if (size == 0) throw new IOException("The free voice sent no audio.");
            if (!part.renameTo(out)) throw new IOException("The voice file could not be written.");
        } finally {
            part.delete();
            connection.disconnect();
        }
    }
}
