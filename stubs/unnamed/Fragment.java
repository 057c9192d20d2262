// Stand-in for androidx.fragment's Fragment: the class a <fragment> tag's class must extend.
package unnamed;

public class Fragment {
}
