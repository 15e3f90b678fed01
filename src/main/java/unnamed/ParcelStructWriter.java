/*
 * Writes tagged records with size headers into a Parcel and walks them back by key. startEntry
 * opens a record with a zero size slot followed by its tag. It fills in the previous record's size
 * once the next record starts. seekKey reads those size and key pairs to hop from record to record
 * until it finds the wanted key or reaches the end bound. slice makes a child cursor over the same
 * Parcel that starts at the Parcel's current data position, shares the three caches and adds two
 * spaces of indent.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class ParcelStructWriter extends ParcelCursor {
    public final String indent;
    public final int endPosition;
    public final Parcel parcel;
    public int currentKey;
    public final int startPosition;
    /**
     * -1 means no record is open, so startEntry has nothing to patch.
     */
    public int currentTag;
    public int position;
    /**
     * Maps each tag to the offset of its size slot, so the slot can be filled in later.
     */
    public final SparseIntArray positions;

    public ParcelStructWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new HashArrayMap(), new HashArrayMap(), new HashArrayMap());
    }

    public ParcelStructWriter(Parcel parcel, int start, int end, String indent, HashArrayMap primaryCache, HashArrayMap secondaryCache, HashArrayMap tertiaryCache) {
        super(primaryCache, secondaryCache, tertiaryCache);
        this.positions = new SparseIntArray();
        this.currentTag = -1;
        this.currentKey = -1;
        this.parcel = parcel;
        this.startPosition = start;
        this.endPosition = end;
        this.position = start;
        this.indent = indent;
    }

    @Override
    public ParcelStructWriter slice() {
        Parcel parcel = this.parcel;
        int pos = parcel.dataPosition();
        int end = this.position;
        // If this cursor has not moved, the child keeps this cursor's end bound; otherwise the
        // child ends at this cursor's position.
        int newEnd = end != this.startPosition ? end : this.endPosition;
        String currentIndent = this.indent + "  ";
        HashArrayMap primaryCache = this.primaryCache;
        HashArrayMap secondaryCache = this.secondaryCache;
        HashArrayMap tertiaryCache = this.tertiaryCache;
        return new ParcelStructWriter(parcel, pos, newEnd, currentIndent, primaryCache, secondaryCache, tertiaryCache);
    }

    @Override
    public boolean seekKey(int key) {
        while (true) {
            int pos = this.position;
            if (pos >= this.endPosition) {
                return this.currentKey == key;
            }
            int foundKey = this.currentKey;
            if (foundKey == key) {
                return true;
            }
            String target = String.valueOf(key);
            String current = String.valueOf(foundKey);
            // Keys are compared as decimal strings. Seeking 9 from current key 10 keeps walking,
            // because "10" sorts before "9". The starting key -1 sorts before any non-negative
            // key, so the first record is always read.
            if (current.compareTo(target) > 0) {
                return false;
            }
            pos = this.position;
            Parcel parcel = this.parcel;
            parcel.setDataPosition(pos);
            int size = parcel.readInt();
            foundKey = parcel.readInt();
            this.currentKey = foundKey;
            // The stored size counts from the record's start, so adding it lands on the next
            // record: a record at 100 with size 40 moves the position to 140.
            this.position = size + this.position;
        }
    }

    @Override
    public void startEntry(int tag) {
        Parcel parcel;
        int newPosition;
        int previous;

        previous = this.currentTag;
        SparseIntArray positions = this.positions;
        parcel = this.parcel;

        // Patch the size of the previous entry before starting a new one
        if (previous >= 0) {
            int sizeSlot = positions.get(previous);
            newPosition = parcel.dataPosition();
            parcel.setDataPosition(sizeSlot);
            parcel.writeInt(newPosition - sizeSlot);
            parcel.setDataPosition(newPosition);
        }

        this.currentTag = tag;
        positions.put(tag, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(tag);
    }
}
