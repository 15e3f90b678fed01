/*
 * Compares two objects key by key: each Transform extracts a Comparable from both, the first
 * nonzero comparison decides, and 0 means every key tied.
 */
package unnamed;

import java.util.Comparator;

public final class ChainedComparator implements Comparator {
    public final Transform[] comparators;

    public ChainedComparator(Transform[] comparators) { this.comparators = comparators; }

    @Override
    public final int compare(Object a, Object b) {
        for (Transform comparator : comparators) {
            // A key that is not Comparable throws ClassCastException here.
            Comparable va = (Comparable) comparator.apply(a);
            Comparable vb = (Comparable) comparator.apply(b);
            int diff = PanelUtils.compareNullable(va, vb);
            if (diff != 0) return diff;
        }
        return 0;
    }
}
