// Stands in for Media3's MediaLoadData (what a load carries, handed on by FrameTasks); the app reads none of it.
package unnamed;

public class MediaLoadData {
}
