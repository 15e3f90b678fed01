/*
 * A sequence of elements that hands out an iterator over them.
 */
package unnamed;

import java.util.Iterator;

public interface ElementSequence {
    Iterator iterator();
}
