// Stand-in for an unidentified library holder class: its nested Ordering is only named as FilterConfig's ordering type.
package unnamed;

public final class Orderings {
    public interface Ordering {
    }
}
