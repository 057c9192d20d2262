// Stand-in for androidx.webkit WebViewFeature / WebViewFeatureInternal: answers which features the phone's WebView
// has. The stand-in WebView (WebViewCompat, ProfileStore, WebViewProvider) has all three; an older or one-profile
// WebView is a phone whose features are set off.
package unnamed;

public final class WebViewFeature {
    public static final Feature WEB_MESSAGE_LISTENER = new Feature("WEB_MESSAGE_LISTENER", true);
    public static final Feature MULTI_PROFILE = new Feature("MULTI_PROFILE", true);
    public static final Feature DOCUMENT_START_SCRIPT = new Feature("DOCUMENT_START_SCRIPT", true);

    private WebViewFeature() {
    }

    public static boolean isSupported(String feature) {
        for (Feature f : new Feature[]{WEB_MESSAGE_LISTENER, MULTI_PROFILE, DOCUMENT_START_SCRIPT}) {
            if (f.name.equals(feature)) return f.isSupported();
        }
        return false;
    }

    public static boolean isEnabled(String feature) {
        return isSupported(feature);
    }

    public static UnsupportedOperationException failure() {
        return new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }

    public static UnsupportedOperationException unsupported() {
        return failure();
    }

    public static final class Feature {
        public final String name;
        /** Whether this phone's WebView has the feature. */
        public boolean supported;

        Feature(String name, boolean supported) {
            this.name = name;
            this.supported = supported;
        }

        public boolean isSupported() {
            return supported;
        }
    }
}
