// Stands in for the media format value of the Media3 player code (SourceOffset, CallbackAdapter), which only
// passes it along.
package unnamed;

public final class TrackFormat {
}
