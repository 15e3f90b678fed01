/*
 * Hands a value to a Downloader's postResult under a fixed key, with kind deciding whether the
 * value is cast to a String or a JSONArray; both paths return Unit.
 */
package unnamed;

import org.json.JSONArray;

public final class StoreWriter implements Transform {
    public final byte kind;
    public final Downloader store;
    public final String key;

    public StoreWriter(Downloader store, String key, byte kind) {
        this.kind = kind;
        this.store = store;
        this.key = key;
    }

    @Override
    public final Object apply(Object obj) {
        // Kind 0 expects a String; every other kind expects a JSONArray.
        switch (this.kind) {
            case 0:
                String jsonString = (String) obj;
                this.store.postResult(this.key, jsonString);
                return Unit.INSTANCE;
            default:
                JSONArray results = (JSONArray) obj;
                // Dereferences the array so a null result fails here, before postResult.
                results.getClass();
                this.store.postResult(this.key, results);
                return Unit.INSTANCE;
        }
    }
}
