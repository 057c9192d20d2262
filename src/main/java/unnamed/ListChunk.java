/*
 * Parses a run of child records, each an int type and an int size followed by its body, into an
 * immutable list of atoms. Known types go to their own parsers, and one nested type is parsed
 * recursively as another container. Unknown types are skipped. getChild then finds a child by its
 * exact class.
 */
package unnamed;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.Arrays;

final class ContainerAtom implements AviChunk {
    public final ImmutableList children;
    private final int type;
    
    private ContainerAtom(int type, ImmutableList immutableList) {
        this.type = type;
        this.children = immutableList;
    }
    
    private static AviChunk createAtom(int type, int trackType, ByteScratch byteScratch) {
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
    
    public static ContainerAtom parseContainer(int type, ByteScratch byteScratch) {
        AviChunk atom;
        AppUtils.requireNonNegative(4, "initialCapacity");
        Object[] atoms = new Object[4];
        int limit = byteScratch.limit();
        // Stays -2 until a child of the size type supplies a value; only children after that one
        // see it, so record order matters.
        int trackType = -2;
        int count = 0;
        while (byteScratch.bytesLeft() > 8) {
            int atomType = byteScratch.readLittleEndianInt();
            int atomSize = byteScratch.readLittleEndianInt();
            // end is getPosition() plus the declared size; it is passed to setLimit before parsing and to setPosition
            // afterwards, and setLimit(limit) restores the value saved from limit().
            int end = byteScratch.getPosition() + atomSize;
            byteScratch.setLimit(end);
            if (atomType == 1414744396) {
                // Nested list: parse its children recursively
                atom = parseContainer(byteScratch.readLittleEndianInt(), byteScratch);
            } else {
                atom = createAtom(atomType, trackType, byteScratch);
            }
            if (atom != null) {
                if (atom.getType() == 1752331379) {
                    trackType = ((StreamHeaderChunk) atom).getTrackType();
                }
                count++;
                if (count > atoms.length) {
                    // Adding the fifth atom grows the array from 4 to 7 slots.
                    atoms = Arrays.copyOf(atoms, ArrayBuilder.newCapacity(atoms.length, count));
                }
                atoms[count - 1] = atom;
            }
            // Runs for every record, parsed or skipped, so whatever a parser left unread is passed
            // over.
            byteScratch.setPosition(end);
            byteScratch.setLimit(limit);
        }
        return new ContainerAtom(type, ImmutableList.copyOf(Arrays.copyOf(atoms, count)));
    }
    
    public <T extends AviChunk> T getChild(Class<T> cls) {
        UnmodifiableListIterator listIterator = this.children.listIterator(0);
        while (listIterator.hasNext()) {
            AviChunk atom = (AviChunk) listIterator.next();
            // Subclasses do not match; the first match wins, and null means there is none.
            if (atom.getClass() == cls) {
                return (T) atom;
            }
        }
        return null;
    }
    
    @Override
    public int getType() {
        return this.type;
    }
}
