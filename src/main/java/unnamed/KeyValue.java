/*
 * An immutable pair. Callers read its halves as key/value, first/second or context/state.
 */
package unnamed;

public final class KeyValue<K, V> {
    public final K key;
    public final V value;
    public final K first;
    public final V second;
    public final K context;
    public final V state;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
        this.first = key;
        this.second = value;
        this.context = key;
        this.state = value;
    }
}
