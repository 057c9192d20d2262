// Stands in for androidx.emoji2's FontRequestEmojiCompatConfig: the emoji set's config, loading its font
// through a font provider request.
package unnamed;

public final class EmojiFontConfig {
    public final FontQueryLoader loader;

    public EmojiFontConfig(FontQueryLoader loader) {
        this.loader = loader;
    }
}
