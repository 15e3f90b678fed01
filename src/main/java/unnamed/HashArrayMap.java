/*
 * Map kept in one array, key i at array[2i] and its value at array[2i + 1], read and changed by
 * position.
 */
package unnamed;

public final class HashArrayMap {
    public Object[] array = new Object[0];
    public int size;

    public final Object keyAt(int index) {
        return this.array[index << 1];
    }

    public final Object valueAt(int index) {
        return this.array[(index << 1) + 1];
    }

    public final Object setValueAt(int index, Object value) {
        int at = (index << 1) + 1;
        Object old = this.array[at];
        this.array[at] = value;
        return old;
    }

    public final Object removeAt(int index) {
        Object old = valueAt(index);
        this.size--;
        System.arraycopy(this.array, (index + 1) << 1, this.array, index << 1, (this.size - index) << 1);
        this.array[this.size << 1] = null;
        this.array[(this.size << 1) + 1] = null;
        return old;
    }
}
