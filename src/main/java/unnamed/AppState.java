/*
 * The app update's shared state: the update the check found, the download's status ("", "downloading",
 * "installing", "ready"), progress and error, and the listeners told of each change on the main thread.
 * Also the update files: the APK in the cache's update folder, its hash, and a resuming download.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class AppState {
    public static final AppState INSTANCE = new AppState();

    public static volatile UpdateInfo availableUpdate;
    public static volatile String status = "";
    public static volatile int progress;
    public static volatile String error = "";
    public static volatile boolean running;
    /** When the download last moved (elapsed wall time, ms). */
    public static volatile long lastProgressAt;
    public static final ArrayList<Runnable> listeners = new ArrayList<>();

    private AppState() {
    }

    /** A download or install that has not moved for two minutes is stalled. */
    public static boolean isUpdateStalled() {
        return System.currentTimeMillis() - lastProgressAt > 120000L;
    }

    public static File updateDir(Context context) {
        return new File(context.getCacheDir(), "update");
    }

    public static File apkFile(Context context, UpdateInfo info) {
        return new File(updateDir(context), "update-" + info.versionName + ".apk");
    }

    public static String fileHash(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            int count;
            while ((count = in.read(buffer)) > 0) digest.update(buffer, 0, count);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b & 255));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * Fetches url into dst, going on after the bytes already in dst; the listener is told the bytes on
     * disk as they grow.
     */
    public static void download(String url, File dst, Function1 listener) throws IOException {
        long have = dst.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        if (have > 0) connection.setRequestProperty("Range", "bytes=" + have + "-");
        try {
            int code = connection.getResponseCode();
            if (code == 416) return;
            if (code != 200 && code != 206) throw new IOException("HTTP " + code);
            boolean append = code == 206;
            if (!append) have = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dst, append)) {
                byte[] buffer = new byte[65536];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    have += count;
                    listener.invoke(have);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    public static void notifyListeners() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable listener : new ArrayList<>(listeners)) listener.run();
        });
    }
}
