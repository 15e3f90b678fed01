/*
 * Splits the key of a NamedIterable into the parts between the matches that its source finds.
 * The source is asked with the key and the index to search from, and answers with a KeyValue of
 * the match index and length, or null when no match is left. Each part is an IntProgression of
 * its character indexes, so "a,b" split at commas gives 0..0 and then 2..2.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class NamedIterator implements Iterator {
    public final NamedIterable sequence;
    /**
     * Where the next part starts, or -1 once the last part has been returned.
     */
    public int start;

    public NamedIterator(NamedIterable sequence) {
        this.sequence = sequence;
    }

    @Override
    public final boolean hasNext() {
        return this.start >= 0;
    }

    @Override
    public final Object next() {
        if (this.start < 0) {
            throw new NoSuchElementException();
        }
        String key = this.sequence.key;
        KeyValue match = (KeyValue) this.sequence.source.invoke(key, this.start);
        IntProgression part;
        if (match == null) {
            part = new IntProgression(this.start, key.length() - 1, 1);
            this.start = -1;
        } else {
            int index = (Integer) match.key;
            part = new IntProgression(this.start, index - 1, 1);
            this.start = index + (Integer) match.value;
        }
        return part;
    }
}
