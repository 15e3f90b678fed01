/*
 * Holds a site-scoped key and value pair whose equality and hash are built from all three fields.
 */
package unnamed;

public final class KvRow {
    public final String siteId;
    public final String key;
    public final String value;

    public KvRow(String siteId, String key, String value) {
        // Calling getClass on siteId and on value makes a null for either fail with
        // NullPointerException; key gets no such check.
        siteId.getClass();
        value.getClass();
        this.siteId = siteId;
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof KvRow) {
                KvRow kvRow = (KvRow) obj;
                // All three fields are compared through Checks.areEqual, so a null key compares too.
                return Checks.areEqual(this.siteId, kvRow.siteId) && Checks.areEqual(this.key, kvRow.key) && Checks.areEqual(this.value, kvRow.value);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The siteId hash is multiplied by 31 and passed with key to
        // HashUtil.combine, and the value hash is added to that result.
        int hash = HashUtil.combine(this.key, this.siteId.hashCode() * 31, 31);
        return this.value.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "KvRow(siteId=" + this.siteId + ", k=" + this.key + ", v=" + this.value + ")";
    }
}
