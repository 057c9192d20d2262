// Stand-in for androidx.fragment's R.styleable.Fragment: android:name, android:id, android:tag.
package unnamed;

public final class FragmentStyleable {
    public static final int[] ATTRS = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};
}
