/*
 * Builds the view for one page from an Android Context. The page path comes from the "page" entry
 * of params and is resolved under rootDir, and the view also gets pageName and the width and
 * height from the film. An ExportTask over the overlays, rooted at the same directory, is attached
 * as overlayHandler only when the overlay set is non-empty. A missing "page" entry makes getString
 * throw JSONException, which leaves invoke unchanged.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Set;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class PageViewFactory implements Function1 {
    public final JSONObject params;
    public final String pageName;
    public final VideoExportJob film;
    public final File rootDir;
    public final Set overlays;

    public PageViewFactory(JSONObject params, String pageName, VideoExportJob film, File rootDir, Set overlays) {
        this.params = params;
        this.pageName = pageName;
        this.film = film;
        this.rootDir = rootDir;
        this.overlays = overlays;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object input) {
        try {
            Context androidContext = (Context) input;
            // A null Context fails on this getClass call with NullPointerException, before
            // anything is read from params.
            androidContext.getClass();
            String page = this.params.getString("page");
            ToonPage pageView = new ToonPage(androidContext, FilesKt.resolve(this.rootDir, page), this.pageName, this.film.getWidth(), this.film.getHeight());
            if (!this.overlays.isEmpty()) {
                pageView.overlayHandler = new ExportTask(this.overlays, this.rootDir, 0);
            }
            return pageView;
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
