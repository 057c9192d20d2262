// Stand-in for Media3's HttpDataSource: only its Factory is named, as a type, by MediaSource.
package unnamed;

public interface HttpSource {
    interface Factory {
    }
}
