/*
 * Layout of one table: its columns by name, foreign keys and indexes. Two layouts are equal when
 * name, columns and foreign keys match; indexes are compared only when both sides could read them.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class TableInfo {
    public final String name;
    public final Map columns;
    public final Set foreignKeys;
    public final Set indices;

    public TableInfo(String name, Map columns, Set foreignKeys, Set indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TableInfo)) {
            return false;
        }
        TableInfo info = (TableInfo) other;
        if (!this.name.equals(info.name) || !this.columns.equals(info.columns) || !Objects.equals(this.foreignKeys, info.foreignKeys)) {
            return false;
        }
        return this.indices == null || info.indices == null || this.indices.equals(info.indices);
    }

    @Override
    public int hashCode() {
        return (this.name.hashCode() * 31 + this.columns.hashCode()) * 31 + Objects.hashCode(this.foreignKeys);
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + this.name + "', columns=" + this.columns + ", foreignKeys=" + this.foreignKeys + ", indices=" + this.indices + "}";
    }
}
