/*
 * Reacts to finished page loads in the bulk picture screen's web view, moving the run along
 * depending on where the page ended up. It writes to the activity's shared state: account results,
 * the account index through advanceAccount, the picture counter and its timer, the banner and the
 * retry button.
 */
package unnamed;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.text.StringsKt;

import online.belderio.stickfilm.BulkActivity;

import org.json.JSONObject;

public final class PageFinishedClient extends WebViewClient {
    public final BulkActivity activity;

    public PageFinishedClient(BulkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        try {
            // Loads in other web views, or after the run has finished, are ignored.
            if (view == this.activity.webView) {
                BulkActivity bulk = this.activity;
                if (!bulk.finished) {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost() == null ? "" : uri.getHost();
                    String path = uri.getPath() == null ? "" : uri.getPath();
                    Log.i("SFM", "page " + StringsKt.take(host + path, 100));
                    // While a login account is set, only the Gemini page with an existing session
                    // triggers checkLogin; every other page is ignored.
                    if (bulk.loginAccount != null) {
                        if (host.equals("gemini.google.com") && AppUtils.hasGeminiSession(bulk.currentAccount())) {
                            bulk.checkLogin();
                        }
                        return;
                    }
                    if (host.equals("accounts.google.com")) {
                        // If another account follows, this one is recorded with zero pictures and
                        // skipped; the last account instead asks the user to sign in.
                        if (bulk.accountIndex + 1 < bulk.accounts.size()) {
                            bulk.accountResults.put(new JSONObject().put("account", bulk.currentAccount()).put("made", 0).put("error", "not signed in"));
                            bulk.advanceAccount("is not signed in");
                        } else {
                            bulk.showBanner((bulk.accounts.size() > 1 ? bulk.currentAccountName() + " is not signed in. Sign in" : "Sign in to your Google account") + " on this page. Your pictures start by themselves after that.");
                        }
                        return;
                    }
                    // Returns to the picture tool at most three times and only when over 4000 ms
                    // passed since the last start; with pagePictures at 2 this pass makes it 3 and
                    // later loads do nothing here.
                    if (host.equals("gemini.google.com") && (path.equals("/") || path.startsWith("/app")) && bulk.pagePictures < 3 && SystemClock.elapsedRealtime() - bulk.pageStartMillis > 4000L) {
                        bulk.pagePictures++;
                        bulk.pageStartMillis = SystemClock.elapsedRealtime();
                        Log.i("SFM", "back to the picture tool (" + bulk.pagePictures + ')');
                        bulk.showBanner("Making your pictures...");
                        // The retry button is hidden while pictures are being made.
                        bulk.retryButton.setVisibility(View.GONE);
                        view.loadUrl("https://share.gemini.google/cTnZQ3bpoER7");
                    }
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as from JSONObject.put, leave the callback unchanged
            // instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSON errors) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
