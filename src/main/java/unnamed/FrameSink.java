/*
 * Consumer fed with input by write and moved by seek; start and stop hooks do nothing by default.
 */
package unnamed;

public interface FrameSink {

    default void onStart() {
    }

    default void onStop() {
    }

    void prepare();

    void write(ByteScratch input) throws MalformedDataException;

    void seek(long seekTo, int flags);

    void attach(ExtractorOutput output, PayloadReaders.TrackIdGenerator idGenerator);
}
