/*
 * Pairs a key with a PrinterListener and hands out a new NamedIterator over itself on every
 * iteration.
 */
package unnamed;

import java.util.Iterator;

public final class NamedIterable implements ElementSequence {
    public final String key;
    public final PrinterListener source;

    @Override
    public final Iterator iterator() {
        return new NamedIterator(this);
    }

    public NamedIterable(String key, PrinterListener source) {
        this.key = key;
        this.source = source;
    }
}
