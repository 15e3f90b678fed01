/*
 * One index: name, uniqueness, its columns and their ASC or DESC orders, position by position.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

/**
 * An index description compared by value, so two descriptions read separately can be checked for a
 * match.
 */
public final class IndexInfo {
    public final String name;
    public final boolean unique;
    /**
     * Column names in index order; orders holds the matching ASC or DESC at the same position.
     */
    public final List columns;
    public final List orders;

    public IndexInfo(String name, boolean unique, List columns, List orders) {
        this.name = name;
        this.unique = unique;
        this.columns = columns;
        this.orders = orders;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IndexInfo)) {
            return false;
        }
        IndexInfo index = (IndexInfo) other;
        // Equal only when name, uniqueness and both lists match position by position, so columns
        // [a, b] and [b, a] make different indexes.
        return this.name.equals(index.name) && this.unique == index.unique && this.columns.equals(index.columns) && this.orders.equals(index.orders);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal indexes give equal hashes.
        return Objects.hash(this.name, this.unique, this.columns, this.orders);
    }

    @Override
    public String toString() {
        return "Index{name='" + this.name + "', unique=" + this.unique + ", columns=" + this.columns + ", orders=" + this.orders + "}";
    }
}
