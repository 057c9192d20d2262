/*
 * Runs one deferred action, chosen by kind, on a receiver and an argument fixed at construction.
 * Kind 0 finds a pattern match in a text, kinds 1 to 4 drive a StudioActivity, 5 reports done and
 * 6 and 7 pass a string to a callback. Every other kind downloads an app update, resuming a
 * partial file, checks its size, hash, package and version code, and records the outcome in
 * AppState's shared fields before notifying listeners.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;

import online.belderio.stickfilm.StudioActivity;

public final class UpdateTask implements Callback {
    /**
     * Selects the branch of getValue; 0 to 7 are distinct actions and any other value runs the
     * update download.
     */
    public final int kind;
    public final Object receiver;
    /**
     * Inputs of the action, cast per kind: for the download the receiver is a Context and this is
     * the UpdateInfo.
     */
    public final Object argument;

    public UpdateTask(Object receiver, int kind, Object argument) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    /**
     * Performs the action for kind; a receiver or argument of another type than that kind expects
     * fails with ClassCastException.
     */
    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 0:
                Regex regex = (Regex) this.receiver;
                // Searches the argument text from index 0 and returns what find yields, unlike
                // the other branches, which return Unit.
                return regex.find((CharSequence) this.argument, 0);
            case 1:
                StudioActivity activity = (StudioActivity) this.receiver;
                StudioAction action = (StudioAction) this.argument;
                // Hands a StudioLoadTask, built from this activity and action, to
                // CoroutineUtils.launch with the state from getOrCreateState.
                CoroutineUtils.launch(FilmHelpers.getOrCreateState(activity), null, new StudioLoadTask(activity, action, null, 1), 3);
                return Unit.INSTANCE;
            case 2:
                SetupStep setupStep = (SetupStep) this.receiver;
                StudioActivity accountsActivity = (StudioActivity) this.argument;
                setupStep.close();
                accountsActivity.openTab("accounts");
                return Unit.INSTANCE;
            case 3:
                SetupStep closedStep = (SetupStep) this.receiver;
                StudioActivity redrawnActivity = (StudioActivity) this.argument;
                closedStep.close();
                redrawnActivity.selectPage(-1, true);
                return Unit.INSTANCE;
            case 4:
                StudioActivity retryActivity = (StudioActivity) this.receiver;
                StudioAction retryAction = (StudioAction) this.argument;
                CoroutineUtils.launch(FilmHelpers.getOrCreateState(retryActivity), null, new StudioLoadTask(retryActivity, retryAction, null, 0), 3);
                return Unit.INSTANCE;
            case 5:
                Ref.ObjectRef conditionalTask = (Ref.ObjectRef) this.receiver;
                StudioActivity keySetupActivity = (StudioActivity) this.argument;
                Callback condition = (Callback) conditionalTask.element;
                if (condition != null) {
                    // The result is evaluated but not used; the activity is always told true.
                    Boolean bool = (Boolean) condition.getValue();
                }
                keySetupActivity.finishKeySetup(true);
                return Unit.INSTANCE;
            case 6:
                Function1 textCallback = (Function1) this.receiver;
                // Kinds 6 and 7 differ only in callback type; a non-String argument fails the
                // cast.
                textCallback.invoke((String) this.argument);
                return Unit.INSTANCE;
            case 7:
                Function1 selectionListener = (Function1) this.receiver;
                selectionListener.invoke((String) this.argument);
                return Unit.INSTANCE;
            default:
                Context context = (Context) this.receiver;
                UpdateInfo info = (UpdateInfo) this.argument;
                File apk = AppState.apkFile(context, info);
                // Downloaded bytes go to a .part file beside the APK and reach the APK name only
                // after the size and hash check.
                File partFile = new File(apk.getPath() + ".part");
                try {
                    AppState.updateDir(context).mkdirs();
                    File[] oldFiles = AppState.updateDir(context).listFiles();
                    if (oldFiles != null) {
                        // Remove leftovers of older downloads, keeping the current file and its partial download.
                        for (File leftover : oldFiles) {
                            if (!FilmHelpers.equal(leftover, apk) && !FilmHelpers.equal(leftover, partFile)) {
                                leftover.delete();
                            }
                        }
                    }
                    // An existing APK whose hash matches info.hash is reused and the whole
                    // download is skipped.
                    if (!apk.isFile() || !AppState.fileHash(apk).equals(info.hash)) {
                        apk.delete();
                        // A partial file longer than the expected size cannot be resumed, so it is
                        // dropped and the download starts from zero.
                        if (partFile.length() > info.size) {
                            partFile.delete();
                        }
                        // Bytes still to fetch; with size 50,000,000 and 20,000,000 already on
                        // disk this is 30,000,000.
                        long remaining = info.size - partFile.length();
                        // Room for the rest of the download, the finished file and 60 MB to spare.
                        long needed = (info.size + remaining) + 62914560;
                        long usableSpace = context.getCacheDir().getUsableSpace();
                        // With those numbers needed is 142,914,560 bytes and the message asks for
                        // 60 + 80 = 140 MB; a reported usable space of 0 skips the check.
                        if (1 <= usableSpace && usableSpace < needed) {
                            throw new UpdateException("The phone is almost full. Free about " + (60 + ((remaining + info.size) / 1000000)) + " MB, then update again.");
                        }
                        int attempts = 0;
                        // Up to three attempts; each one resumes the partial file.
                        while (true) {
                            try {
                                AppState.download(info.url, partFile, new ProgressListener(2, info));
                            } catch (IOException ioe) {
                                // Only IOException counts as a failed attempt; the third one ends
                                // the loop with an UpdateException, a 3 s pause separates tries,
                                // and any other exception leaves at once for the generic catch
                                // below.
                                attempts++;
                                if (attempts >= 3) {
                                    throw new UpdateException("The update could not be downloaded (no internet?). Press Update now again - it goes on from where it stopped.");
                                }
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException ie) {
                                }
                                continue;
                            }
                            // After a download finishes without error, length and hash must both
                            // match UpdateInfo; a mismatch removes the partial file so the next
                            // try starts clean.
                            if (partFile.length() != info.size || !AppState.fileHash(partFile).equals(info.hash)) {
                                Log.w("SFM", "update: the file is not the one the website named (" + partFile.length() + " of " + info.size + " bytes)");
                                partFile.delete();
                                throw new UpdateException("The update did not arrive whole. Press Update now again.");
                            }
                            // If the rename fails, the bytes are copied to the APK name and the
                            // partial file is deleted.
                            if (!partFile.renameTo(apk)) {
                                FilesKt.copyTo(partFile, apk, true, 8192);
                                partFile.delete();
                            }
                            break;
                        }
                    }
                    // A null result leaves the version code at -1 and the package name null, so
                    // the check below rejects the file.
                    PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
                    long versionCode = -1;
                    if (archive != null) {
                        if (Build.VERSION.SDK_INT >= 28) {
                            versionCode = archive.getLongVersionCode();
                        } else {
                            versionCode = archive.versionCode;
                        }
                    }
                    // The archive must be this app and newer than version code 3.
                    if (!FilmHelpers.equal(archive != null ? archive.packageName : null, context.getPackageName()) || versionCode <= 3) {
                        Log.w("SFM", "update: not a newer build of this app (" + (archive != null ? archive.packageName : null) + " " + versionCode + ")");
                        // The rejected APK is deleted so a later run cannot reuse it through the
                        // hash check.
                        apk.delete();
                        throw new UpdateException("This update is not for this app. Download the app again from downloads.example.");
                    }
                    Log.i("SFM", "update: DOWNLOADED " + info.versionName + " " + apk.length() + " bytes");
                    AppState.status = "ready";
                    AppState.progress = 100;
                } catch (UpdateException e) {
                    AppState.status = "";
                    AppState.error = e.getMessage();
                    AppState.running = false;
                } catch (Exception e) {
                    Log.w("SFM", "update: download failed: " + e);
                    AppState.status = "";
                    AppState.error = "The update could not be downloaded. Check the internet and press Update now again.";
                    AppState.running = false;
                }
                // Listeners are notified once on every path, success or failure, after the
                // AppState fields are set.
                AppState.notifyListeners();
                return Unit.INSTANCE;
        }
    }
}
