/*
 * Intercepts view inflation for two tag names. A FragmentContainerView tag becomes a container
 * wired to the given FragmentManager. A fragment tag has its class name, id and tag attributes
 * read, and its class checked against Fragment. Any other tag, or a fragment tag whose class is
 * absent or cannot be loaded, yields null, so the standard inflater creates the view itself. Both
 * onCreateView overloads share one path, and the three-argument one passes no parent.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

public final class FragmentLayoutInflater implements LayoutInflater.Factory2 {
    public final FragmentManager fragmentManager;

    public FragmentLayoutInflater(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final View onCreateView(View view, String name, Context context, AttributeSet attributeSet) {
        boolean isFragmentClass = false;
        if (FragmentContainerView.class.getName().equals(name)) {
            return new FragmentContainerView(context, attributeSet, this.fragmentManager);
        }
        if ("fragment".equals(name)) {
            // The plain class attribute wins; styled index 0 is read only when that attribute is
            // absent.
            String attributeValue = attributeSet.getAttributeValue(null, "class");
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, FragmentStyleable.ATTRS);
            if (attributeValue == null) {
                attributeValue = attributes.getString(0);
            }
            // A missing id defaults to -1 and a missing tag to null, which are the values the
            // checks below treat as unset.
            int resourceId = attributes.getResourceId(1, -1);
            String tag = attributes.getString(2);
            attributes.recycle();
            if (attributeValue != null) {
                ClassLoader classLoader = context.getClassLoader();
                try {
                    // An unloadable class is swallowed and leaves the flag false, so the tag falls
                    // through to return null.
                    isFragmentClass = Fragment.class.isAssignableFrom(FragmentFactory.loadFragmentClass(classLoader, attributeValue));
                } catch (ClassNotFoundException unused) {
                }
                if (isFragmentClass) {
                    int id = view != null ? view.getId() : 0;
                    // With no parent the id is 0, so this throws only when a parent exists with id
                    // -1 and neither android:id nor a tag was given.
                    if (id == -1 && resourceId == -1 && tag == null) {
                        throw new IllegalArgumentException(attributeSet.getPositionDescription() + ": Must specify unique android:id, android:tag, or have a parent with an id for " + attributeValue);
                    }
                    if (resourceId != -1) {
                        this.fragmentManager.findFragmentById();
                    }
                    if (tag != null) {
                        // Gives up as soon as the store holds any entry
                        FragmentStore fragmentStore = this.fragmentManager.fragmentStore;
                        ArrayList arrayList = fragmentStore.added;
                        // The list is scanned from its end, then the map values are scanned below.
                        for (int index = arrayList.size() - 1; index >= 0; index--) {
                            if (arrayList.get(index) != null) {
                                FragmentInflaterStep.beforeGivingUp();
                                return null;
                            }
                        }
                        for (Object next : fragmentStore.active.values()) {
                            if (next != null) {
                                FragmentInflaterStep.beforeGivingUp();
                                return null;
                            }
                        }
                    }
                    if (id != -1) {
                        this.fragmentManager.findFragmentById();
                    }
                    FragmentFactory fragmentFactory = this.fragmentManager.fragmentFactory;
                    context.getClassLoader();
                    fragmentFactory.instantiate(attributeValue);
                    throw null;
                }
            }
        }
        return null;
    }

    @Override
    public final View onCreateView(String name, Context context, AttributeSet attributeSet) {
        // Passing null as the parent makes the id used in the check above 0.
        return onCreateView(null, name, context, attributeSet);
    }
}
