/*
 * Presents the groups of a regex match as a read-only list of strings, relying on AbstractList for
 * searching.
 */
package unnamed;

import kotlin.collections.AbstractList;

public final class GroupNameList extends AbstractList
{
    public final RegexMatch matcher;
    
    public GroupNameList(final RegexMatch matcher) {
        this.matcher = matcher;
    }
    
    @Override
    public final int getSize() {
        // Group 0, the whole match, counts too, so a pattern with two groups gives size 3.
        return this.matcher.result.groupCount() + 1;
    }
    
    @Override
    public final boolean contains(final Object o) {
        // Non-String arguments are rejected before the inherited search runs.
        if (!(o instanceof String)) {
            return false;
        }
        return super.contains((String)o);
    }
    
    @Override
    public final Object get(final int n) {
        final String group = this.matcher.result.group(n);
        String s = group;
        // A group that did not take part in the match reads as an empty string rather than null.
        if (group == null) {
            s = "";
        }
        return s;
    }
    
    @Override
    public final int indexOf(final Object o) {
        if (!(o instanceof String)) {
            return -1;
        }
        return super.indexOf((String)o);
    }
    
    @Override
    public final int lastIndexOf(final Object o) {
        if (!(o instanceof String)) {
            return -1;
        }
        return super.lastIndexOf((String)o);
    }
}
