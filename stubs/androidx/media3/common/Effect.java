// Stand-in for Media3's androidx.media3.common.Effect: a video effect. configure gives the size of
// the frames the effect draws for a given input size (as Media3's GlMatrixTransformation.configure);
// toGlShaderProgram hands the effect the export's context before the first frame (as Media3's GlEffect).
package androidx.media3.common;

import android.content.Context;
import android.util.Size;

public interface Effect {
    Size configure(int inputWidth, int inputHeight);

    default Effect toGlShaderProgram(Context context, boolean useHdr) {
        return this;
    }
}
