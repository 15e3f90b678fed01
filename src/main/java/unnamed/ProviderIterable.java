/*
 * Sequence view of a ProviderIterator, handing out its iterator.
 */
package unnamed;

import java.util.Iterator;

public final class ProviderIterable implements ElementSequence {
    public final ProviderIterator source;

    public ProviderIterable(ProviderIterator source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return this.source.iterator();
    }
}
