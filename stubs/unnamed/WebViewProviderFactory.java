// Stand-in for androidx.webkit's WebViewProviderFactory.
package unnamed;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/**
 * Declares fewer methods than the androidx.webkit interface, which also has service-worker,
 * tracing and proxy controller getters.
 */
public interface WebViewProviderFactory {
    String[] getWebViewFeatures();

    WebViewProviderBoundaryInterface createWebView(WebView webView);

    ProfileStoreBoundaryInterface getProfileStore();

    StaticsBoundaryInterface getStatics();
}
