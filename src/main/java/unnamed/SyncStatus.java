/*
 * Immutable snapshot of sync state: phone number, pending and conflict counts, flags and
 * timestamps. It can be copied with selected fields replaced, serialised to JSON, and compared by
 * value. mobile must be non-null, because equals and hashCode call methods on it directly.
 */
package unnamed;

import org.json.JSONObject;

/** وضعیت همگام‌سازی که به صورت JSON هم ارائه می‌شود. */
public final class SyncStatus {
  public final String mobile;
  public final int pending;
  public final int conflicts;
  public final boolean syncing;
  public final boolean offline;
  public final boolean authNeeded;
  public final long lastOkAt;
  public final int pulledProducts;
  public final boolean warming;
  public final long warmAt;

  public SyncStatus(String mobile, int pending, int conflicts, boolean syncing, boolean offline,
      boolean authNeeded, long lastOkAt, int pulledProducts, boolean warming, long warmAt) {
    this.mobile = mobile;
    this.pending = pending;
    this.conflicts = conflicts;
    this.syncing = syncing;
    this.offline = offline;
    this.authNeeded = authNeeded;
    this.lastOkAt = lastOkAt;
    this.pulledProducts = pulledProducts;
    this.warming = warming;
    this.warmAt = warmAt;
  }

  /** هر بیت روشن در mask یعنی مقدار همان فیلد از status نگه داشته شود. */
  public static SyncStatus copy(SyncStatus status, String mobile, int pending, int conflicts,
      boolean syncing, boolean offline, boolean authNeeded, long lastOkAt, int pulledProducts,
      boolean warming, long warmAt, int mask) {
    // Each mask bit, from 1 up to 0x200 in field order, keeps the field from status; a clear bit
    // takes the argument. For example, mask 0x3 keeps mobile and pending from status and takes the
    // other eight from the arguments, and mask 0 ignores status entirely.
    String newMobile = (mask & 1) != 0 ? status.mobile : mobile;
    int newPending = (mask & 2) != 0 ? status.pending : pending;
    int newConflicts = (mask & 4) != 0 ? status.conflicts : conflicts;
    boolean newSyncing = (mask & 8) != 0 ? status.syncing : syncing;
    boolean newOffline = (mask & 0x10) != 0 ? status.offline : offline;
    boolean newAuthNeeded = (mask & 0x20) != 0 ? status.authNeeded : authNeeded;
    long newLastOkAt = (mask & 0x40) != 0 ? status.lastOkAt : lastOkAt;
    int newPulledProducts = (mask & 0x80) != 0 ? status.pulledProducts : pulledProducts;
    boolean newWarming = (mask & 0x100) != 0 ? status.warming : warming;
    long newWarmAt = (mask & 0x200) != 0 ? status.warmAt : warmAt;
    return new SyncStatus(newMobile, newPending, newConflicts, newSyncing, newOffline,
        newAuthNeeded, newLastOkAt, newPulledProducts, newWarming, newWarmAt);
  }

  /**
   * The JSON keys use snake_case and differ from the field names in places: authNeeded becomes
   * auth_needed, lastOkAt becomes last_ok_at, pulledProducts becomes products, warmAt becomes
   * warm_at.
   */
  public final JSONObject toJson() {
    try {
      return new JSONObject()
        .put("mobile", mobile)
        .put("pending", pending)
        .put("conflicts", conflicts)
        .put("syncing", syncing)
        .put("offline", offline)
        .put("auth_needed", authNeeded)
        .put("last_ok_at", lastOkAt)
        .put("products", pulledProducts)
        .put("warming", warming)
        .put("warm_at", warmAt);
    } catch (Throwable e) {
      // JSONObject.put declares the checked JSONException; sneakyThrow rethrows it as-is, so
      // callers need no throws clause and receive the original exception.
      throw sneakyThrow(e);
    }
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SyncStatus)) return false;
    SyncStatus other = (SyncStatus) o;
    // Every one of the ten fields must match, mobile by equals and the rest by value, which is the
    // same set that hashCode combines.
    return mobile.equals(other.mobile) && pending == other.pending && conflicts == other.conflicts
        && syncing == other.syncing && offline == other.offline && authNeeded == other.authNeeded
        && lastOkAt == other.lastOkAt && pulledProducts == other.pulledProducts
        && warming == other.warming && warmAt == other.warmAt;
  }

  @Override
  public final int hashCode() {
    // Fields are folded in declaration order with the multiplier 31, so equal snapshots always get
    // equal hashes.
    int h = mobile.hashCode() * 31;
    h = (Integer.hashCode(pending) + h) * 31;
    h = (Integer.hashCode(conflicts) + h) * 31;
    h = (Boolean.hashCode(syncing) + h) * 31;
    h = (Boolean.hashCode(offline) + h) * 31;
    h = (Boolean.hashCode(authNeeded) + h) * 31;
    h = (Long.hashCode(lastOkAt) + h) * 31;
    h = (Integer.hashCode(pulledProducts) + h) * 31;
    h = (Boolean.hashCode(warming) + h) * 31;
    return Long.hashCode(warmAt) + h;
  }

  @Override
  public final String toString() {
    return "Status(mobile=" + mobile + ", pending=" + pending + ", conflicts=" + conflicts
        + ", syncing=" + syncing + ", offline=" + offline + ", authNeeded=" + authNeeded
        + ", lastOkAt=" + lastOkAt + ", pulledProducts=" + pulledProducts + ", warming=" + warming
        + ", warmAt=" + warmAt + ")";
  }

  // خطای JSON را بدون بسته‌بندی دوباره پرتاب می‌کند
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
