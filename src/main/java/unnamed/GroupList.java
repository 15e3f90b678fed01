/*
 * The texts of a match's groups by number, "" for a group that took no part in the match.
 */
package unnamed;

import java.util.AbstractList;
import java.util.regex.Matcher;

public final class GroupList extends AbstractList {
    public final Matcher matcher;

    public GroupList(Matcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public Object get(int index) {
        String group = this.matcher.group(index);
        return group != null ? group : "";
    }

    @Override
    public int size() {
        return this.matcher.groupCount() + 1;
    }
}
