/*
 * Packs a task kind and a target object into one Runnable, so many different deferred jobs can be
 * posted through a single class. run picks a branch by type, casts target to the matching class
 * and either hands it to that class's static runTask or does the work inline. The inline work
 * covers recreating an activity, loading emoji font metadata, sending process pause and stop
 * events, rebuilding studio panels and tearing down a web presentation. Types are not validated:
 * any value without its own case falls through to the presentation teardown, and a target of the
 * wrong class fails with ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Typeface;
import android.hardware.display.VirtualDisplay;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Trace;
import android.provider.FontsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import online.belderio.stickfilm.StudioActivity;

public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the branch in run; 0 to 26 have their own cases and every other value takes the
     * presentation teardown after the switch.
     */
    public final int type;
    /**
     * Object the chosen branch works on; its runtime class must match what that branch casts it
     * to.
     */
    public final Object target;

    public MultiTaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                Coordinator.Task.runTask((Coordinator.Task) this.target);
                return;
            }
            case 1: {
                Scheduler.Tick.runTask((Scheduler.Tick) this.target);
                return;
            }
            case 2: {
                Scheduler.Relay.runTask((Schedulable) this.target);
                return;
            }
            case 3: {
                Inbox.Reader.runTask((Inbox.Reader) this.target);
                return;
            }
            case 4: {
                Inbox.Writer.runTask((Inbox.Writer) this.target);
                return;
            }
            case 5: {
                Tracker.runTask((Tracker) this.target);
                return;
            }
            case 6: {
                Pump.runTask((Pump) this.target);
                return;
            }
            case 7: {
                ElementEditor.ElementEditorTask.runTask((ElementEditor.ElementEditorTask) this.target);
                return;
            }
            case 8: {
                Dispatcher.Job.runTask((Dispatcher.Job) this.target);
                return;
            }
            case 9: {
                TaskList.runTask((TaskList) this.target);
                return;
            }
            case 10: {
                TaskList.Entry.runTask((TaskList.Entry) this.target);
                return;
            }
            case 11: {
                TaskList.Callback.runTask((TaskList.Callback) this.target);
                return;
            }
            case 12: {
                HeaderMenu.HeaderMenuTask.runTask((HeaderMenu.HeaderMenuTask) this.target);
                return;
            }
            case 13: {
                Session.Job.runTask((Session.Job) this.target);
                return;
            }
            case 14: {
                Activity activity = (Activity) this.target;
                // A finishing activity is left alone, so nothing is rebuilt on the way out.
                if (!activity.isFinishing()) {
                    Handler handler = RecreateHelper.mainHandler;
                    Method relaunchMethod = RecreateHelper.relaunchMethod;
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 28 the platform recreate is used directly and the reflective path
                    // below is skipped.
                    if (sdk >= 28) {
                        activity.recreate();
                    } else {
                        // Without the needed reflection hooks only a plain recreate is possible.
                        if (((sdk == 26 || sdk == 27) && relaunchMethod == null)
                                || (RecreateHelper.stopMethod == null && RecreateHelper.legacyStopMethod == null)) {
                            activity.recreate();
                        } else {
                            try {
                                // The reflective path needs both the activity's token and the
                                // object read through threadField; if either is null it gives up
                                // and recreates normally.
                                Object token = RecreateHelper.tokenField.get(activity);
                                if (token == null) {
                                    activity.recreate();
                                    return;
                                }
                                Object activityThread = RecreateHelper.threadField.get(activity);
                                if (activityThread == null) {
                                    activity.recreate();
                                    return;
                                }
                                Application application = activity.getApplication();
                                // Registered before the relaunch begins, so lifecycle events
                                // raised during it reach this callback.
                                RecreateCallbacks callback = new RecreateCallbacks(activity);
                                application.registerActivityLifecycleCallbacks(callback);
                                // Queues a kind-2 PairRunnable holding the callback and token on
                                // the main handler before the relaunch call.
                                handler.post(new PairRunnable(callback, 2, token));
                                // API 26 and 27 relaunch through the reflected method with the
                                // token and default arguments; other SDKs below 28 call recreate
                                // here.
                                boolean tokenRecreateOrder = sdk == 26 || sdk == 27;
                                try {
                                    if (tokenRecreateOrder) {
                                        relaunchMethod.invoke(activityThread, new Object[]{token, null, null, 0, false, null, null, false, false});
                                    } else {
                                        activity.recreate();
                                    }
                                }
                                finally {
                                    // Posted from finally so the follow-up PairRunnable holding
                                    // the application and callback is queued even when the
                                    // relaunch throws.
                                    handler.post(new PairRunnable(application, 3, callback));
                                }
                            }
                            catch (Throwable t) {
                                // Any failure falls back to a plain recreate.
                                activity.recreate();
                            }
                        }
                    }
                }
                return;
            }
            case 15: {
                Activity supportActivity = (Activity)this.target;
                supportActivity.invalidateOptionsMenu();
                return;
            }
            case 16: {
                NdcListener ndcListener = (NdcListener)this.target;
                // The pending runnable is cleared only after it returns, so if it throws it stays
                // set.
                Runnable runnable = ndcListener.pending;
                if (runnable != null) {
                    runnable.run();
                    ndcListener.pending = null;
                }
                return;
            }
            case 17: {
                Overlay.runTask((Overlay)this.target);
                return;
            }
            case 18: {
                FrameLoader.runTask((FrameLoader)this.target);
                return;
            }
            case 19: {
                Tuner.runTask((Tuner)this.target);
                return;
            }
            case 20: {
                ((Animation.AnimationTarget)this.target).runTask();
                return;
            }
            case 21: {
                FontLoader loader = (FontLoader)this.target;
                // Bails out before any work when the callback is already gone, checking under the
                // loader's lock.
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    FontsContract.FontInfo fontRequestResult = loader.fetchFont();
                    int resultCode = fontRequestResult.getResultCode();
                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any result code other than 0 becomes an exception, which the catch below
                    // reports through onFailure.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo metadata;
                    try {
                        // Sections are nested: the inner MetadataRepo section closes first, then
                        // this one, both from finally so tracing stays balanced when creation
                        // fails.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Typeface typeface = FontsContract.buildTypeface(loader.context, null, new FontsContract.FontInfo[]{fontRequestResult});
                        MappedByteBuffer byteBuffer = FileMapper.mapFile(loader.context, fontRequestResult.getUri());
                        // Both the mapped font file and the typeface are required; a missing one
                        // is treated as a failure.
                        if (byteBuffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new MetadataRepo(typeface, CoroutineUtils.readMetadata(byteBuffer));
                        }
                        finally {
                            Trace.endSection();
                        }
                    }
                    finally {
                        Trace.endSection();
                    }
                    // The callback is reread under the lock instead of reusing the first check,
                    // and a null callback simply drops the result.
                    synchronized (loader.lock) {
                        AppUtils callback = loader.callback;
                        if (callback != null) {
                            callback.deliver(metadata);
                        }
                    }
                    // cleanUp runs after delivery on both the success and the failure path.
                    loader.cleanUp();
                    return;
                }
                catch (Throwable failure) {
                    synchronized (loader.lock) {
                        AppUtils callback = loader.callback;
                        if (callback != null) {
                            callback.onFailure(failure);
                        }
                    }
                    loader.cleanUp();
                    return;
                }
            }
            case 22: {
                ElementEditor.runTask((ElementEditor)this.target);
                return;
            }
            case 23: {
                ProcessLifecycle lifecycle = (ProcessLifecycle)this.target;
                LifecycleRegistry registry = lifecycle.registry;
                // Pause is sent only when no activity is resumed.
                boolean ok = lifecycle.resumedCount == 0;
                if (ok) {
                    lifecycle.pauseSent = true;
                    registry.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                ok = lifecycle.startedCount == 0;
                // Stop needs no started activity and a pause already sent, so ON_STOP always
                // follows ON_PAUSE.
                if (ok && lifecycle.pauseSent) {
                    registry.handleEvent(LifecycleEvent.ON_STOP);
                    lifecycle.stopSent = true;
                }
                return;
            }
            case 24: {
                StudioActivity studioActivity = (StudioActivity)this.target;
                ViewGroup panelContainer = studioActivity.panelContainer;
                // Without a panel container nothing is rebuilt.
                if (panelContainer != null) {
                    panelContainer.removeAllViews();
                    ArrayList panels = studioActivity.buildPanels();
                    int size = panels.size();
                    int idx = 0;
                    int pos = 0;
                    while (pos < size) {
                        Object item = panels.get(pos);
                        pos++;
                        int nextIdx = idx + 1;
                        // idx counts added views; a negative value means the int counter wrapped,
                        // which is reported as an index overflow.
                        if (idx < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        View view = (View) item;
                        // Each panel fills the width (-1) and wraps its height (-2); every panel
                        // after the first gets a 12 dp top gap, so three panels get gaps of 0, 12
                        // and 12 dp.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (idx > 0) {
                            layoutParams.topMargin = studioActivity.screens().toPx(12);
                        }
                        panelContainer.addView(view, layoutParams);
                        idx = nextIdx;
                    }
                }
                return;
            }
            case 25: {
                ((HandlerThread)this.target).quitSafely();
                return;
            }
            case 26: {
                // The target is a connection callback; its owner is what Worker.runTask receives.
                Worker.runTask((Worker) ((CallbackImpl) this.target).owner);
                return;
            }
        }
        // Teardown for every type without a case: dialog first, then the virtual display, then the
        // web view, and the resource last.
        ToonPage presentation = (ToonPage)this.target;
        Dialog dialog = presentation.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        VirtualDisplay virtualDisplay = presentation.virtualDisplay;
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        View web = presentation.web;
        if (web != null) {
            // The web view is detached from a ViewGroup parent, if it has one, before it is
            // destroyed.
            ViewParent viewParent = web.getParent();
            ViewGroup viewGroup = viewParent instanceof ViewGroup ? (ViewGroup)viewParent : null;
            if (viewGroup != null) {
                viewGroup.removeView(presentation.web);
            }
            presentation.web.destroy();
        }
        // The resource is closed unconditionally, even when dialog, display and web view were all
        // null.
        presentation.imageReader.close();
    }
}
