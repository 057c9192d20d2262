/*
 * Parses a run of child records, each an int type and an int size followed by its body, into an
 * immutable list of chunks. Known types go to their own parsers, and one nested type is parsed
 * recursively as another list. Unknown types are skipped. getChild then finds a child by its
 * exact class.
 */
package unnamed;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.Arrays;

final class ListChunk implements AviChunk {
    public final ImmutableList children;
    private final int type;
    
    private ListChunk(int type, ImmutableList children) {
        this.type = type;
        this.children = children;
    }
    
    private static AviChunk createChunk(int type, int trackType, ByteScratch byteScratch) {
        // Unrecognized types return null and are left out of the list.
        if (type == 1718776947) {
            return StreamFormatChunk.parseFrom(trackType, byteScratch);
        }
        if (type == 1751742049) {
            return AviMainHeader.read(byteScratch);
        }
        if (type == 1752331379) {
            return StreamHeaderChunk.parseFrom(byteScratch);
        }
        if (type != 1852994675) {
            return null;
        }
        return StreamNameChunk.parseFrom(byteScratch);
    }
    
    public static ListChunk parseList(int type, ByteScratch byteScratch) {
        AviChunk chunk;
        AppUtils.requireNonNegative(4, "initialCapacity");
        Object[] chunks = new Object[4];
        int limit = byteScratch.limit();
        // Stays -2 until a stream header child supplies a value; only children after that one
        // see it, so record order matters.
        int trackType = -2;
        int count = 0;
        while (byteScratch.bytesLeft() > 8) {
            int chunkType = byteScratch.readLittleEndianInt();
            int chunkSize = byteScratch.readLittleEndianInt();
            // end is getPosition() plus the declared size; it is passed to setLimit before parsing and to setPosition
            // afterwards, and setLimit(limit) restores the value saved from limit().
            int end = byteScratch.getPosition() + chunkSize;
            byteScratch.setLimit(end);
            if (chunkType == 1414744396) {
                // Nested list: parse its children recursively
                chunk = parseList(byteScratch.readLittleEndianInt(), byteScratch);
            } else {
                chunk = createChunk(chunkType, trackType, byteScratch);
            }
            if (chunk != null) {
                if (chunk.getType() == 1752331379) {
                    trackType = ((StreamHeaderChunk) chunk).getTrackType();
                }
                count++;
                if (count > chunks.length) {
                    // Adding the fifth chunk grows the array from 4 to 7 slots.
                    chunks = Arrays.copyOf(chunks, ArrayBuilder.newCapacity(chunks.length, count));
                }
                chunks[count - 1] = chunk;
            }
            // Runs for every record, parsed or skipped, so whatever a parser left unread is passed
            // over.
            byteScratch.setPosition(end);
            byteScratch.setLimit(limit);
        }
        return new ListChunk(type, ImmutableList.copyOf(Arrays.copyOf(chunks, count)));
    }
    
    public <T extends AviChunk> T getChild(Class<T> cls) {
        UnmodifiableListIterator listIterator = this.children.listIterator(0);
        while (listIterator.hasNext()) {
            AviChunk chunk = (AviChunk) listIterator.next();
            // Subclasses do not match; the first match wins, and null means there is none.
            if (chunk.getClass() == cls) {
                return (T) chunk;
            }
        }
        return null;
    }
    
    @Override
    public int getType() {
        return this.type;
    }
}
