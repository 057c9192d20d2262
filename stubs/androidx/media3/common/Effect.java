// Stand-in for Media3's androidx.media3.common.Effect: a video effect. configure gives the size of
// the frames the effect draws for a given input size (as Media3's GlMatrixTransformation.configure).
package androidx.media3.common;

import android.util.Size;

public interface Effect {
    Size configure(int inputWidth, int inputHeight);
}
