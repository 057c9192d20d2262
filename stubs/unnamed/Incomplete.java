// Stand-in for kotlinx.coroutines' Incomplete: a job state that is not final yet, with its list of waiting nodes.
package unnamed;

public interface Incomplete {
    boolean isActive();

    NodeList getList();
}
