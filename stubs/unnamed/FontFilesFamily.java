// Stand-in for androidx.core's FontResourcesParserCompat.FontFamilyFilesResourceEntry: a font-family of font files.
package unnamed;

public final class FontFilesFamily implements FontFamilyResult {
    public final FontFileEntry[] entries;

    public FontFilesFamily(FontFileEntry[] entries) {
        this.entries = entries;
    }
}
