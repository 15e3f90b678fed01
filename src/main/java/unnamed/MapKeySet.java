/*
 * Live key view of a BuilderMap: size, lookup, iteration and removal all go straight to the map,
 * so each change shows up in both.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/** مجموعهٔ کلیدهای یک BuilderMap که تغییراتش مستقیم روی نگاشت اعمال می‌شود. */
@SuppressWarnings({"unchecked","rawtypes"})
public final class MapKeySet extends BaseMutableSet implements Serializable {
  // EMPTY wraps the shared BuilderMap.EMPTY rather than a fresh map.
  public static final MapKeySet EMPTY = new MapKeySet(BuilderMap.EMPTY);
  public final BuilderMap map;
  public MapKeySet() { super(0); map = new BuilderMap(); }
  public MapKeySet(BuilderMap map) { super(0); this.map = map; }
  public final int getSize() { return map.size; }
  // add reports true only when addKey returns a non-negative index.
  public final boolean add(Object k) { return map.addKey(k) >= 0; }
  public final boolean addAll(Collection c) {
    // Mutability is checked before the superclass walks c, even when c is empty.
    map.checkIsMutable(); return super.addAll(c); }
  public final void clear() { map.clear(); }
  public final boolean contains(Object o) { return map.containsKey(o); }
  public final boolean isEmpty() { return map.isEmpty(); }
  public final Iterator iterator() { return new BuilderIterator(map, (byte)1); }
  // A negative findKey result means the key is absent, so nothing is removed and false is
  // returned.
  public final boolean remove(Object o) { map.checkIsMutable(); int i = map.findKey(o);
    if (i<0) return false; map.removeEntryAt(i); return true; }
  public final boolean removeAll(Collection c) {
    map.checkIsMutable(); return super.removeAll(c); }
  public final boolean retainAll(Collection c) {
    map.checkIsMutable(); return super.retainAll(c); }
}
