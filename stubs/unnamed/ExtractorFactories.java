// Stands in for Media3's extractor factory lambdas, chosen by kind (6: FLV).
package unnamed;

public final class ExtractorFactories implements ExtractorsFactory {
    public final int kind;

    public ExtractorFactories(int kind) {
        this.kind = kind;
    }

    @Override
    public Extractor[] createExtractors() {
        return kind == 6 ? FlvExtractor.getExtractors() : new Extractor[0];
    }
}
