/*
 * Casts plain objects to MediaRouter2 callback types; an object of the wrong type throws
 * ClassCastException at the cast.
 */
package unnamed;

import android.media.MediaRouter2;

public abstract class MediaRouterCasts {
    public static MediaRouter2.ControllerCallback asControllerCallback(Object object) {
        return (MediaRouter2.ControllerCallback) object;
    }

    public static MediaRouter2.RouteCallback asRouteCallback(Object object) {
        return (MediaRouter2.RouteCallback) object;
    }
}
