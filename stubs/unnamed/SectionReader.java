// Stand-in for Media3's SectionPayloadReader: reads whole sections of a transport stream.
package unnamed;

public interface SectionReader {
    void init(TimestampSource timeline, ExtractorOutput extractorOutput, PayloadReaders.TrackIdGenerator idGenerator);

    void consume(ByteScratch sample);
}
