// Stand-in for the voice side of the outside world: the studio ops caption_sample and voice_sample, and the voice
// lists of the keyed voice services (voxbolo, elevenlabs); the free voice is VoiceServiceRoutes'. Speech is made
// with espeak-ng (mp3 with ffmpeg), the voice lists are espeak-ng's voice variants, the caption card is drawn.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoiceOps {
    private static List<String[]> variants;

    static void install() {
        StubServer.ops.put("caption_sample", (args, envelope) -> captionCard(args.optString("style"), args.optString("color")));
        StubServer.ops.put("voice_sample", (args, envelope) -> new JSONObject().put("mp3",
            Base64.getEncoder().encodeToString(speak(args.getString("voice"), "Hello. This is how I sound in your film.", "+0%", "+0Hz"))));
        StubServer.routes.put("api.voxbolo.com/v3/voices", (exchange, body) -> voiceList(exchange, false));
        StubServer.routes.put("api.elevenlabs.io/v1/voices", (exchange, body) -> voiceList(exchange, true));
    }

    // A service's voices: espeak-ng's variants; a key without an account is refused as the service would.
    private static void voiceList(HttpExchange exchange, boolean eleven) throws Exception {
        if (VoiceServiceRoutes.credits(exchange) == null) {
            StubServer.sendJson(exchange, 401, new JSONObject().put("message", "invalid api key"));
            return;
        }
        final JSONArray list = new JSONArray();
        for (String[] v : variants()) {
            // Every voice gets an empty preview_url here, while the ElevenLabs voice list gives
            // each of its premade voices a link to a sample clip, so code that plays previews has
            // nothing to fetch.
            final JSONObject voice = new JSONObject().put("voice_id", v[0]).put("name", v[0]).put("preview_url", "");
            // Every voice here is labelled with the accent "american" and the use_case
            // "narration", whatever its espeak-ng variant; ElevenLabs labels each of its voices
            // separately, with accents and use cases that differ from voice to voice.
            if (eleven) voice.put("labels", new JSONObject().put("gender", v[1]).put("accent", "american").put("use_case", "narration"))
                .put("category", "premade");
            else voice.put("language", "en").put("gender", v[1]).put("accent", "").put("use_cases", new JSONArray().put("narration"));
            list.put(voice);
        }
        StubServer.sendJson(exchange, 200, new JSONObject().put(eleven ? "voices" : "data", list));
    }

    // espeak-ng's voice variants as {name, gender}.
    static synchronized List<String[]> variants() throws Exception {
        if (variants == null) {
            final List<String[]> found = new ArrayList<>();
            final Process p = new ProcessBuilder("espeak-ng", "--voices=variant").redirectErrorStream(true).start();
            final String[] lines = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n");
            p.waitFor();
            for (String line : lines) {
                final String[] cols = line.trim().split("\\s+");
                if (cols.length >= 4 && cols[1].equals("variant")) {
                    found.add(new String[]{cols[3], cols[2].endsWith("F") ? "female" : "male"});
                }
            }
            variants = found;
        }
        return variants;
    }

    // The espeak-ng voice for an id: "lang+variant" as given, a known variant name, or a variant picked by the id.
    static String espeakVoice(String id) throws Exception {
        final String name = id.substring(id.indexOf(':') + 1);
        if (name.contains("+")) return name;
        final List<String[]> all = variants();
        for (String[] v : all) if (v[0].equalsIgnoreCase(name)) return "en-us+" + v[0];
        return all.isEmpty() ? "en-us" : "en-us+" + all.get(Math.floorMod(name.hashCode(), all.size()))[0];
    }

    /** Speech of text in the voice, as mp3; rate "+10%" speeds up, pitch "+5Hz" raises. */
    public static byte[] speak(String voice, String text, String rate, String pitch) throws Exception {
        final File wav = File.createTempFile("voice", ".wav");
        final File mp3 = new File(wav.getPath().replace(".wav", ".mp3"));
        try {
            final int speed = (int) Math.round(175 * (1 + number(rate) / 100.0));
            final int tone = (int) Math.max(0, Math.min(99, 50 + number(pitch) / 2));
            run("espeak-ng", "-v", espeakVoice(voice), "-s", String.valueOf(speed), "-p", String.valueOf(tone), "-w", wav.getPath(), text);
            run("ffmpeg", "-y", "-loglevel", "error", "-i", wav.getPath(), "-codec:a", "libmp3lame", "-b:a", "64k", mp3.getPath());
            return Files.readAllBytes(mp3.toPath());
        } finally {
            wav.delete();
            mp3.delete();
        }
    }

    private static double number(String text) {
        final String digits = text.replaceAll("[^0-9.+-]", "");
        try {
            return digits.isEmpty() ? 0 : Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void run(String... command) throws Exception {
        final Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        final String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException(command[0] + " failed: " + out);
    }

    // The caption card: a sample caption in the colour, drawn in the style (boxed: on a dark box; else outlined).
    static JSONObject captionCard(String style, String colorName) throws Exception {
        final Color color = color(colorName);
        if (color == null) throw new StubServer.Refusal("Unknown caption colour " + colorName + ".", false, 400);
        System.setProperty("java.awt.headless", "true");
        final BufferedImage card = new BufferedImage(480, 120, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = card.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x3A4A5A));
        g.fillRect(0, 0, 480, 120);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        final String text = "Your captions";
        final int width = g.getFontMetrics().stringWidth(text);
        final int x = (480 - width) / 2;
        if (style.equals("boxed")) {
            g.setColor(Color.BLACK);
            g.fillRect(x - 12, 38, width + 24, 46);
        } else {
            g.setColor(Color.BLACK);
            for (int dx = -2; dx <= 2; dx += 2) for (int dy = -2; dy <= 2; dy += 2) g.drawString(text, x + dx, 72 + dy);
        }
        g.setColor(color);
        g.drawString(text, x, 72);
        g.dispose();
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(card, "png", png);
        return new JSONObject().put("style", style).put("color", colorName).put("width", 480).put("height", 120)
            .put("png", Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    static Color color(String name) {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "yellow": return new Color(0xFFD600);
            case "white": return Color.WHITE;
            case "cyan": return new Color(0x00E5FF);
            case "green": return new Color(0x69F0AE);
            case "pink": return new Color(0xFF80AB);
            default:
                return name.matches("#[0-9a-fA-F]{6}") ? new Color(Integer.parseInt(name.substring(1), 16)) : null;
        }
    }
}
