/*
 * One cached figure analysis; value is null for a picture without figures on paper.
 */
package unnamed;

public final class CachedOutline {
    public final MaskLayout value;

    public CachedOutline(MaskLayout value) {
        this.value = value;
    }
}
