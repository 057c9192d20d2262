// Stand-in for androidx.core's FontResourcesParserCompat.FamilyResourceEntry: what a font-family XML parses to.
package unnamed;

public interface FontFamilyResult {
}
