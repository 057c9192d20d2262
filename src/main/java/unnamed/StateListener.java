/*
 * A callback over a MenuBuilder: canHandle answers whether it applies, and onStateChanged is told
 * of a change and whether it is closing.
 */
package unnamed;

public interface StateListener {

    boolean canHandle(MenuBuilder menuBuilder);

    void onStateChanged(MenuBuilder menuBuilder, boolean closing);
}
