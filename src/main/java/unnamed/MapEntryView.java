/*
 * A live Map.Entry over slot index of a BuilderMap's parallel keys and values arrays, holding no
 * copy of its own. It records modCount when created, and every getKey, getValue and setValue
 * throws ConcurrentModificationException once the map's count differs, so equals, hashCode and
 * toString fail the same way.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;

public final class MapEntryView implements Map.Entry {
    public final BuilderMap map;
    public final int index;
    public final int expectedModCount;

    public MapEntryView(BuilderMap map, int index) {
        this.map = map;
        this.index = index;
        this.expectedModCount = map.modCount;
    }

    public final void checkForComodification() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    @Override
    public final boolean equals(Object other) {
        // Equal to any Map.Entry whose key and value both compare equal to this entry's.
        if (other instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) other;
            if (Checks.areEqual(entry.getKey(), getKey()) && Checks.areEqual(entry.getValue(), getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object getKey() {
        checkForComodification();
        return this.map.keys[this.index];
    }

    @Override
    public final Object getValue() {
        checkForComodification();
        Object[] values = this.map.values;
        return values[this.index];
    }

    /**
     * Key hash XOR value hash with null as 0, as Map.Entry requires, so equal entries of other map
     * types hash alike.
     */
    @Override
    public final int hashCode() {
        Object key = getKey();
        int i = 0;
        int result = key != null ? key.hashCode() : 0;
        Object value = getValue();
        if (value != null) {
            i = value.hashCode();
        }
        return result ^ i;
    }

    @Override
    public final Object setValue(Object newValue) {
        checkForComodification();
        BuilderMap map = this.map;
        map.checkIsMutable();
        Object[] values = map.values;
        if (values == null) {
            // values array is allocated lazily on first write
            int capacity = map.keys.length;
            if (capacity < 0) {
                Preconditions.throwIllegalArgument("capacity must be non-negative.");
                return null;
            }
            values = new Object[capacity];
            map.values = values;
        }
        int i = this.index;
        // Returns the previous value, null when the array was just allocated, as
        // Map.Entry.setValue requires.
        Object oldValue = values[i];
        values[i] = newValue;
        return oldValue;
    }

    @Override
    public final String toString() {
        return String.valueOf(getKey()) + "=" + getValue();
    }
}
