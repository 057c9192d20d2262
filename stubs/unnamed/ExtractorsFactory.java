// Stands in for Media3's ExtractorsFactory: makes the extractors to try on an input.
package unnamed;

public interface ExtractorsFactory {
    Extractor[] createExtractors();
}
