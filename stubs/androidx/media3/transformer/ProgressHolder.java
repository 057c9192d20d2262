// Stand-in for Media3's androidx.media3.transformer.ProgressHolder: the percent an export has done.
package androidx.media3.transformer;

public final class ProgressHolder {
    public int progress;
}
