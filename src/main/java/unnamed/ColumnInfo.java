/*
 * One column: name, declared type, NOT NULL, position in the primary key (0 when outside it) and
 * default value. createdFrom is 1 for a layout written in code and 2 for one read from the
 * database; a default written in code must be found in the database.
 */
package unnamed;

import java.util.Objects;

public final class ColumnInfo {
    public final String name;
    public final String type;
    public final boolean notNull;
    public final int primaryKeyPosition;
    public final String defaultValue;
    public final int createdFrom;

    public ColumnInfo(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue, int createdFrom) {
        this.name = name;
        this.type = type;
        this.notNull = notNull;
        this.primaryKeyPosition = primaryKeyPosition;
        this.defaultValue = defaultValue;
        this.createdFrom = createdFrom;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ColumnInfo)) {
            return false;
        }
        ColumnInfo column = (ColumnInfo) other;
        if (this.createdFrom == 1 && this.defaultValue != null && !this.defaultValue.equals(column.defaultValue)
                || column.createdFrom == 1 && column.defaultValue != null && !column.defaultValue.equals(this.defaultValue)) {
            return false;
        }
        return this.name.equals(column.name) && this.type.equalsIgnoreCase(column.type) && this.notNull == column.notNull && this.primaryKeyPosition == column.primaryKeyPosition;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.notNull, this.primaryKeyPosition);
    }

    @Override
    public String toString() {
        return "Column{name='" + this.name + "', type='" + this.type + "', notNull=" + this.notNull + ", primaryKeyPosition=" + this.primaryKeyPosition + ", defaultValue='" + this.defaultValue + "'}";
    }
}
