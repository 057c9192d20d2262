package unnamed;

import android.widget.EdgeEffect;

public abstract class EdgeEffectHelper {

	public static void pull(EdgeEffect obj, float x2, float y2) {
		obj.onPull(x2, y2);
	}

}
