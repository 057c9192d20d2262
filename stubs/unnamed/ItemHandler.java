// Stands in for Media3's LoadEventInfo (a load's details, handed on by FrameTasks); the app reads none of it.
package unnamed;

public class ItemHandler {
}
