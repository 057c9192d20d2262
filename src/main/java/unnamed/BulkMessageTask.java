/*
 * Carries four untyped arguments and a mode. Modes 0 and 1 hand them to the FrameTask start and
 * complete callbacks; every other mode treats them as a WebView, a BulkActivity, a message string
 * and a reply channel. On the message path, "ready" sends the prompts still to make, plus any
 * dress pictures in base64 pieces. "status:" updates the progress banner. "zip:begin",
 * "zip:chunk:" and "zip:end:" stream a zip to a file and then unpack its numbered PNGs into the
 * job's pics folder. After unpacking, the made pictures are dropped from activity.picturesToMake
 * and the round is finished, retried, moved to the next account, or reported. Checked exceptions
 * leave through sneakyThrow.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import online.belderio.stickfilm.BulkActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BulkMessageTask implements Runnable {
    /**
     * The mode picks the branch in run, and the four object fields are cast to match it, so a
     * mismatched set of arguments throws ClassCastException.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public BulkMessageTask(Object first, Object second, Object third, Object fourth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Modes 0 and 1 forward frame events; any other mode handles one message
     * that the bulk-maker web page sends back.
     */
    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0: {
                    FrameTasks.FrameTask.notifyStarted((FrameTasks.FrameTask) this.first, (Pair) this.second, (ItemHandler) this.third, (MediaLoadData) this.fourth);
                    return;
                }
                case 1: {
                    FrameTasks.FrameTask.notifyCompleted((FrameTasks.FrameTask) this.first, (Pair) this.second, (ItemHandler) this.third, (MediaLoadData) this.fourth);
                    return;
                }
                default: {
                    WebView view = (WebView) this.first;
                    BulkActivity activity = (BulkActivity) this.second;
                    String raw = (String) this.third;
                    ReplyChannel channel = (ReplyChannel) this.fourth;

                    // Only messages from the current page of a running activity count.
                    if (view != activity.webView || activity.finished) return;

                    if (raw.equals("ready")) {
                        // Tool is open and waiting for the plan.
                        Log.i("SFM", "tool is open (" + activity.currentAccountName() + "), sending " + activity.picturesToMake.size() + " prompts");
                        // An empty list sends nothing at all, so the page then receives no plan.
                        if (!activity.picturesToMake.isEmpty()) {
                            var prompts = new JSONArray();
                            // picturesToMake holds one-based picture numbers: each number n sends
                            // prompts.get(n - 1), so a list [2, 5] sends the second and fifth
                            // prompts in that order.
                            for (Object picNumber : activity.picturesToMake) {
                                prompts.put(activity.prompts.get((Integer) picNumber - 1));
                            }
                            var planned = new JSONObject()
                                .put("prompts", prompts)
                                .put("aspect", activity.getIntent().getStringExtra("aspect") != null ? activity.getIntent().getStringExtra("aspect") : "landscape");
                            var dress = activity.dressSheet;
                            if (dress != null) {
                                // For both "character" and "style", an empty <which>_file entry is
                                // skipped. A named file missing from dressDir ends the handler
                                // through handleAccountError, before the plan is sent.
                                for (String which : Arrays.asList("character", "style")) {
                                    var fileKey = which + "_file";
                                    String name = dress.optString(fileKey);
                                    if (name.isEmpty()) continue;
                                    var pictureFile = new File(activity.dressDir, name);
                                    if (!pictureFile.isFile()) {
                                        activity.handleAccountError("The film's " + which + " picture is missing. Start the film again.");
                                        return;
                                    }
                                    String base64 = Base64.encodeToString(FilesKt.readBytes(pictureFile), Base64.NO_WRAP);
                                    // The picture goes to the page in pieces of 240000 characters.
                                    int pieceSize = 240000;
                                    JsonNumbers.checkWindowSizeStep(pieceSize, pieceSize);
                                    int length = base64.length();
                                    // The capacity is length divided by pieceSize, rounded up. For
                                    // example, 500000 characters give 3 pieces: starts 0, 240000
                                    // and 480000, the last end clamped from 720000 to 500000, so
                                    // the last piece has 20000 characters. The start >= 0 test
                                    // stops the loop if start overflows.
                                    ArrayList<String> pieces = new ArrayList<>(length / pieceSize + (length % pieceSize == 0 ? 0 : 1));
                                    for (int start = 0; start >= 0 && start < length; start += pieceSize) {
                                        int end = start + pieceSize;
                                        pieces.add(base64.subSequence(start, end >= 0 && end <= length ? end : length).toString());
                                    }
                                    // Each piece is posted as {"ref": which, "part": chunk}, so
                                    // every picture piece reaches the page before the plan that
                                    // carries the dress sheet.
                                    for (var chunk : pieces) {
                                        var message = new JSONObject()
                                            .put("ref", which)
                                            .put("part", chunk)
                                            .toString();
                                        // Every post is preceded by the WebViewFeature check; when
                                        // isSupported is false, WebViewFeature.failure() is thrown and
                                        // nothing further is posted.
                                        if (!WebViewFeature.WEB_MESSAGE_LISTENER.isSupported()) throw WebViewFeature.failure();
                                        channel.replyProxy.postMessage(message);
                                    }
                                }
                                planned.put("dress", dress);
                            }
                            String sent = planned.toString();
                            if (!WebViewFeature.WEB_MESSAGE_LISTENER.isSupported()) throw WebViewFeature.failure();
                            channel.replyProxy.postMessage(sent);
                        }
                    } else if (raw.startsWith("dress:")) {
                        Log.i("SFM", "dress " + raw.substring(6));
                    } else if (raw.startsWith("status:")) {
                        Log.i("SFM", "bulk " + raw.substring(7));
                        // The text after "status:" is cut before its " ok" and trimmed, then
                        // parsed; text that is not a number counts as 0. For example,
                        // "status:4 ok, 0 failed, ..." with madeTotal 6 shows "10 of" pictureTotal, and the
                        // account name is added only when there is more than one account.
                        Integer parsed = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) StringsKt.substringBefore(raw.substring(7), " ok", raw.substring(7))).toString());
                        int done = parsed != null ? parsed.intValue() : 0;
                        activity.showBanner("Making your pictures: " + (activity.madeTotal + done) + " of " + activity.pictureTotal
                            + (activity.accounts.size() > 1 ? "   (" + activity.currentAccountName() + ")" : ""));
                    } else if (raw.equals("zip:begin")) {
                        File root = activity.rootDir;
                        if (root == null) {
                            // Should throwUninitialized return, throw null raises
                            // NullPointerException, so this branch never goes on with a null root.
                            FilmHelpers.throwUninitialized("root");
                            throw null;
                        }
                        var chosenName = activity.getIntent().getStringExtra("out");
                        if (chosenName == null) {
                            chosenName = "bulk";
                        }
                        // With the "out" extra set to film1, the file is root/out/film1_bulk.zip;
                        // without it, the name is bulk_bulk.zip. Parent folders are made first,
                        // and the open stream and the file are kept on the activity for the chunk
                        // and end messages.
                        File outputFile = new File(root, "out/" + chosenName + "_bulk.zip");
                        var folder = outputFile.getParentFile();
                        if (folder != null) {
                            folder.mkdirs();
                        }
                        activity.zipStream = new FileOutputStream(outputFile);
                        activity.zipFile = outputFile;
                    } else if (raw.startsWith("zip:chunk:")) {
                        var out = activity.zipStream;
                        // Chunks that arrive with no open stream, before zip:begin or after
                        // zip:end, are dropped.
                        if (out != null) {
                            byte[] bytes = Base64.decode(raw.substring(10), Base64.DEFAULT);
                            out.write(bytes);
                        }
                    } else if (raw.startsWith("zip:end:")) {
                        var out = activity.zipStream;
                        if (out != null) {
                            out.close();
                        }
                        // Clearing zipStream makes any late chunk a no-op; the summary after
                        // "zip:end:" must be valid JSON, or the parse throws out of run.
                        activity.zipStream = null;
                        String summary = raw.substring(8);
                        JSONObject summaryJson = new JSONObject(summary);
                        File root = activity.rootDir;
                        if (root == null) {
                            FilmHelpers.throwUninitialized("root");
                            throw null;
                        }
                        String job = activity.getIntent().getStringExtra("job");
                        // Pictures go to root/<job extra, or "job">/pics, which is made if absent.
                        File picsFolder = new File(root, (job != null ? job : "job") + "/pics");
                        picsFolder.mkdirs();
                        ArrayList madeNumbers = new ArrayList();

                        var zip = activity.zipFile;
                        var stream = new FileInputStream(zip);
                        var zipIn = new ZipInputStream(stream);

                        try {
                            while (true) {
                                ZipEntry entry = zipIn.getNextEntry();
                                if (entry == null) {
                                    break;
                                }
                                var entryName = entry.getName();
                                // Only entry names ending in digits followed by .png count; for
                                // example, "img_12.png" yields 12, and other entries are skipped
                                // unread.
                                Matcher matcher = Pattern.compile("(\\d+)\\.png$").matcher(entryName);
                                RegexMatch match = JsonNumbers.findMatch(matcher, 0, entryName);
                                if (match == null) continue;
                                GroupValueList groups = match.groups;
                                if (groups == null) {
                                    groups = new GroupValueList(match);
                                    match.groups = groups;
                                }
                                Integer picture = StringsKt.toIntOrNull((String) groups.get(1));
                                if (picture == null) continue;
                                // Entry numbers count the pictures that were asked for in this round.
                                Integer picNumber = (Integer) CollectionsKt.getOrNull(activity.picturesToMake, picture.intValue() - 1);
                                // An entry number past the end of picturesToMake, or one mapping
                                // to picture 0, is skipped.
                                if (picNumber == null || picNumber.intValue() == 0) continue;
                                String outName = activity.getIntent().getStringExtra("out");
                                if (outName == null) {
                                    outName = "bulk";
                                }
                                // %03d pads to three digits: with out "bulk", picture 5 is written
                                // as bulk_005.png and 123 as bulk_123.png, replacing any file of
                                // that name.
                                String baseName = String.format("%s_%03d.png", outName, picNumber);
                                File destFile = new File(picsFolder, baseName);
                                var output = new FileOutputStream(destFile);
                                try {
                                    // The current entry is copied in 8192-byte steps. On failure,
                                    // the output is closed through closeFinally and the error
                                    // rethrown, so a number reaches madeNumbers only after a full
                                    // copy.
                                    FilmHelpers.copyStream(zipIn, output, 8192);
                                } catch (Throwable e) {
                                    FilmHelpers.closeFinally(output, e);
                                    throw e;
                                }
                                output.close();
                                madeNumbers.add(picNumber);
                            }
                        } catch (Throwable e) {
                            FilmHelpers.closeFinally(zipIn, e);
                            throw e;
                        }
                        // The scratch zip is deleted only after every entry is read; an exception
                        // earlier leaves it on disk.
                        zipIn.close();
                        zip.delete();
                        activity.madeTotal += madeNumbers.size();
                        Iterable pictures = activity.picturesToMake;
                        // The list is rebuilt in order without the numbers just made: [2, 5, 9]
                        // with picture 5 made becomes [2, 9].
                        ArrayList stillToMake = new ArrayList();
                        for (Object picture : pictures) {
                            int number = ((Number) picture).intValue();
                            if (!madeNumbers.contains(number)) {
                                stillToMake.add(picture);
                            }
                        }
                        activity.picturesToMake = stillToMake;
                        boolean stopped = summaryJson.optBoolean("stopped");
                        // One result per round goes into accountResults, with account, made count
                        // and seconds; "stopped" and "error" are added only when the summary has
                        // them.
                        JSONObject accountResult = new JSONObject().put("account", activity.currentAccount()).put("made", madeNumbers.size()).put("seconds", summaryJson.optInt("seconds"));
                        if (stopped) {
                            accountResult.put("stopped", true);
                        }
                        var errorText = summaryJson.optString("error");
                        var errorDetails = errorText.length() > 0 ? errorText : null;
                        if (errorDetails != null) {
                            accountResult.put("error", errorDetails);
                        }
                        activity.accountResults.put(accountResult);
                        Log.i("SFM", activity.currentAccountName() + " made " + madeNumbers.size() + " pictures in "
                            + summaryJson.optInt("seconds") + " s, " + activity.picturesToMake.size() + " still missing"
                            + (stopped ? " (Google stopped drawing)" : ""));

                        // The checks run in a fixed order: everything made ends the run; then a
                        // stopped account rests; then a productive account retries; then the next
                        // account is tried; and only then is the shortfall reported.
                        if (activity.picturesToMake.isEmpty()) {
                            activity.reportResult("", true);
                        } else if (stopped) {
                            // Google stopped drawing for this account. Leave it resting and move
                            // on to the next saved account, if there is one.
                            SharedPreferences prefs = (SharedPreferences) activity.preferencesLazy.getValue();
                            String account = activity.currentAccount();
                            long resetAt = System.currentTimeMillis() + 43_200_000L; // 12 hours
                            // The rest time is saved in shared preferences under "rest_" plus the
                            // account, so it outlasts this activity.
                            prefs.edit().putLong("rest_" + account, resetAt).apply();
                            // Another account exists only when accountIndex + 1 is still inside
                            // accounts.
                            if (activity.accountIndex + 1 < activity.accounts.size()) {
                                activity.advanceAccount("reached its limit for now");
                            } else {
                                activity.reportResult(
                                    "Google stopped making pictures for " + activity.currentAccountName()
                                        + " (its limit for now). " + activity.picturesToMake.size()
                                        + " pictures are missing - add another Google account on the"
                                        + " first screen, or try again later.",
                                    activity.madeTotal > 0);
                            }
                        } else if (!madeNumbers.isEmpty() && activity.accountAttempts < 2) {
                            // Some pictures are still missing, but this account did work:
                            // draw the stragglers once more before moving on.
                            activity.accountAttempts += 1;
                            Log.i("SFM", activity.currentAccountName() + " draws the "
                                + activity.picturesToMake.size() + " missing pictures again ("
                                + activity.accountAttempts + "/2)");
                            activity.showBanner("Making the " + activity.picturesToMake.size()
                                + " pictures that did not come...");
                            // The shortened picturesToMake is what the next "ready" message will
                            // send.
                            activity.loadPage(null);
                        } else if (activity.accountIndex + 1 < activity.accounts.size()) {
                            // nothing more to gain from this account - use the next
                            activity.advanceAccount("could not make every picture");
                        } else {
                            // The page's error text is used when it has one; otherwise, for
                            // example, "3 pictures did not come."
                            activity.reportResult(errorText.length() != 0 ? errorText : activity.picturesToMake.size() + " pictures did not come.", activity.madeTotal > 0);
                        }
                    } else if (raw.startsWith("fail:")) {
                        // The text after "fail:" goes to handleAccountError; any other message is
                        // ignored.
                        activity.handleAccountError(raw.substring(5));
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw BulkMessageTask.<RuntimeException>sneakyThrow(thrown);
        }
    }

    // Lets checked exceptions leave run() unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unwrapped,
        // and the method never returns normally.
        throw (T) thrown;
    }
}
