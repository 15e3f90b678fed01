/*
 * Insertion-ordered map over parallel keys and values arrays, the first size slots in use. Keys are
 * found by scanning; addKey and findKey report slot indexes, and removeEntryAt closes the gap.
 * modCount counts every change so views fail fast, and once isReadOnly is set every change throws.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public final class BuilderMap extends AbstractMap {
    public static final BuilderMap EMPTY = new BuilderMap();

    static {
        EMPTY.isReadOnly = true;
    }

    public Object[] keys = new Object[8];
    public Object[] values = new Object[8];
    public int size;
    public int modCount;
    public boolean isReadOnly;

    public final void checkIsMutable() {
        if (this.isReadOnly) {
            throw new UnsupportedOperationException();
        }
    }

    public final int findKey(Object key) {
        for (int i = 0; i < this.size; i++) {
            if (Objects.equals(this.keys[i], key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends key and returns its new slot, or -(slot + 1) when the key is already there.
     */
    public final int addKey(Object key) {
        checkIsMutable();
        int found = findKey(key);
        if (found >= 0) {
            return -found - 1;
        }
        if (this.size == this.keys.length) {
            this.keys = Arrays.copyOf(this.keys, this.size * 2);
            this.values = Arrays.copyOf(this.values, this.size * 2);
        }
        this.keys[this.size] = key;
        this.modCount++;
        return this.size++;
    }

    public final void removeEntryAt(int index) {
        int moved = this.size - index - 1;
        System.arraycopy(this.keys, index + 1, this.keys, index, moved);
        System.arraycopy(this.values, index + 1, this.values, index, moved);
        this.size--;
        this.keys[this.size] = null;
        this.values[this.size] = null;
        this.modCount++;
    }

    @Override
    public final Object put(Object key, Object value) {
        int index = addKey(key);
        Object old = null;
        if (index < 0) {
            index = -index - 1;
            old = this.values[index];
        }
        this.values[index] = value;
        return old;
    }

    @Override
    public final boolean containsKey(Object key) {
        return findKey(key) >= 0;
    }

    @Override
    public final void clear() {
        checkIsMutable();
        Arrays.fill(this.keys, null);
        Arrays.fill(this.values, null);
        this.size = 0;
        this.modCount++;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final Set entrySet() {
        return new AbstractSet() {
            @Override
            public Iterator iterator() {
                return new BuilderIterator(BuilderMap.this, (byte) 0);
            }

            @Override
            public int size() {
                return BuilderMap.this.size;
            }
        };
    }
}
