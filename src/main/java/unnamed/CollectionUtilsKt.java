/*
 * Collection helpers: copying and sorting into new lists, joining to text, cutting into chunks,
 * and sizing a new collection or hash map from the one it is built from.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class CollectionUtilsKt {
    /** Products, or ids to delete, that one transaction writes. */
    public static final int CHUNK_SIZE = 500;

    /** The size of a collection, or fallback for any other iterable. */
    public static int sizeOrDefault(Iterable items, int fallback) {
        return items instanceof Collection ? ((Collection) items).size() : fallback;
    }

    /** A HashMap capacity that holds expectedSize entries without rehashing. */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return (int) (expectedSize / 0.75F + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    public static List toList(Iterable items) {
        List list = new ArrayList();
        toCollection(items, list);
        return list;
    }

    public static Collection toCollection(Iterable items, Collection destination) {
        for (Object item : items) {
            destination.add(item);
        }
        return destination;
    }

    public static List plus(Collection items, Iterable more) {
        List list = new ArrayList(items);
        toCollection(more, list);
        return list;
    }

    public static List sortedWith(Iterable items, Comparator comparator) {
        List list = toList(items);
        Collections.sort(list, comparator);
        return list;
    }

    public static List sortedNatural(Iterable items) {
        return sortedWith(items, null);
    }

    /** The items in lists of CHUNK_SIZE, the last one shorter. */
    public static List chunked(Iterable items) {
        List chunks = new ArrayList();
        List chunk = new ArrayList();
        for (Object item : items) {
            chunk.add(item);
            if (chunk.size() == CHUNK_SIZE) {
                chunks.add(chunk);
                chunk = new ArrayList();
            }
        }
        if (!chunk.isEmpty()) {
            chunks.add(chunk);
        }
        return chunks;
    }

    public static Object getValue(Map map, Object key) {
        Object value = map.get(key);
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }

    /**
     * Joins the items, each through transform when one is given. A set bit of defaults takes the
     * default of that argument: 1 the separator ", ", 2 the prefix "", 4 the postfix "", 32 no
     * transform.
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Transform transform, int defaults) {
        if ((defaults & 1) != 0) {
            separator = ", ";
        }
        if ((defaults & 2) != 0) {
            prefix = "";
        }
        if ((defaults & 4) != 0) {
            postfix = "";
        }
        if ((defaults & 32) != 0) {
            transform = null;
        }
        StringBuilder sb = new StringBuilder(prefix);
        int count = 0;
        for (Object item : items) {
            if (++count > 1) {
                sb.append(separator);
            }
            if (transform != null) {
                sb.append((CharSequence) transform.apply(item));
            } else if (item == null || item instanceof CharSequence) {
                sb.append((CharSequence) item);
            } else if (item instanceof Character) {
                sb.append(((Character) item).charValue());
            } else {
                sb.append(item);
            }
        }
        return sb.append(postfix).toString();
    }
}
