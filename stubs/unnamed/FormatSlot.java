// Stand-in for Media3's FormatHolder: where a sample stream puts a new format it reads.
package unnamed;

public final class FormatSlot {
}
