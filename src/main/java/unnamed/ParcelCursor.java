/*
 * Base of the cursors that write and find keyed records in a parcel. The three caches are shared
 * with every cursor sliced from this one.
 */
package unnamed;

public abstract class ParcelCursor {
    public final HashArrayMap primaryCache;
    public final HashArrayMap secondaryCache;
    public final HashArrayMap tertiaryCache;

    public ParcelCursor(HashArrayMap primaryCache, HashArrayMap secondaryCache, HashArrayMap tertiaryCache) {
        this.primaryCache = primaryCache;
        this.secondaryCache = secondaryCache;
        this.tertiaryCache = tertiaryCache;
    }

    public abstract ParcelCursor slice();

    public abstract boolean seekKey(int key);

    public abstract void startEntry(int tag);
}
