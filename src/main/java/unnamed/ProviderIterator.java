/*
 * Sequence over an iterator that is already open; every iterator() call hands out that same one.
 */
package unnamed;

import java.util.Iterator;

public final class ProviderIterator implements ElementSequence {
    public final Iterator source;

    public ProviderIterator(Iterator source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return this.source;
    }
}
