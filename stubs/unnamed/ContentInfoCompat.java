// Stand-in for androidx.core's ContentInfoCompat: named only as a type by the files that use it.
package unnamed;

public interface ContentInfoCompat {
}
