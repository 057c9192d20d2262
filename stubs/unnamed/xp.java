// Stand-in for an unidentified library holder class: its nested b is only named as FilterConfig's ordering type.
package unnamed;

public final class xp {
    public interface b {
    }
}
