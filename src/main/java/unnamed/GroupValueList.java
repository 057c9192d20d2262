/*
 * Presents the groups of a regex match as a read-only list of strings, relying on AbstractList for
 * searching.
 */
package unnamed;

import kotlin.collections.AbstractList;

public final class GroupValueList extends AbstractList
{
    public final RegexMatch match;
    
    public GroupValueList(final RegexMatch match) {
        this.match = match;
    }
    
    @Override
    public final int getSize() {
        // Group 0, the whole match, counts too, so a pattern with two groups gives size 3.
        return this.match.result.groupCount() + 1;
    }
    
    @Override
    public final boolean contains(final Object element) {
        // Non-String arguments are rejected before the inherited search runs.
        if (!(element instanceof String)) {
            return false;
        }
        return super.contains(element);
    }
    
    @Override
    public final Object get(final int index) {
        String group = this.match.result.group(index);
        // A group that did not take part in the match reads as an empty string rather than null.
        if (group == null) {
            group = "";
        }
        return group;
    }
    
    @Override
    public final int indexOf(final Object element) {
        if (!(element instanceof String)) {
            return -1;
        }
        return super.indexOf(element);
    }
    
    @Override
    public final int lastIndexOf(final Object element) {
        if (!(element instanceof String)) {
            return -1;
        }
        return super.lastIndexOf(element);
    }
}
