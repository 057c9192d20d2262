// Stands in for Media3's StreamNameChunk: an AVI 'strn' chunk, the stream's name.
package unnamed;

import java.nio.charset.StandardCharsets;

public final class StreamNameChunk implements AviChunk {
    public final String name;

    private StreamNameChunk(String name) {
        this.name = name;
    }

    /** Reads the rest of the body as the name, up to its first zero byte. */
    public static StreamNameChunk parseFrom(ByteScratch body) {
        int start = body.getPosition();
        int end = start;
        while (end < body.limit() && body.getData()[end] != 0) {
            end++;
        }
        body.setPosition(body.limit());
        return new StreamNameChunk(new String(body.getData(), start, end - start, StandardCharsets.UTF_8));
    }

    @Override
    public int getType() {
        return 1852994675;
    }
}
