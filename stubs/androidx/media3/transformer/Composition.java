// Stand-in for Media3's androidx.media3.transformer.Composition: sequences played together.
package androidx.media3.transformer;

import java.util.List;

public final class Composition {
    public final List<EditedMediaItemSequence> sequences;

    private Composition(List<EditedMediaItemSequence> sequences) {
        this.sequences = sequences;
    }

    public static final class Builder {
        private final List<EditedMediaItemSequence> sequences;

        /**
         * This stub takes an empty list, which Media3 rejects.
         */
        public Builder(List<EditedMediaItemSequence> sequences) {
            this.sequences = sequences;
        }

        public Composition build() {
            return new Composition(sequences);
        }
    }
}
