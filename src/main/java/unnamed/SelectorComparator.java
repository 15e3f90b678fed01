/*
 * Orders values by the first selector whose results differ, each result compared as Comparable
 * with null first; equal under every selector compares as 0.
 */
package unnamed;

import java.util.Comparator;

public final class SelectorComparator implements Comparator {
    public final OneArgFunction[] selectors;

    public SelectorComparator(OneArgFunction[] selectors) {
        this.selectors = selectors;
    }

    @Override
    public final int compare(Object a, Object b) {
        for (OneArgFunction selector : this.selectors) {
            Comparable x = (Comparable) selector.invoke(a);
            Comparable y = (Comparable) selector.invoke(b);
            int c = x == y ? 0 : x == null ? -1 : y == null ? 1 : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
