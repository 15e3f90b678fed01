/*
 * Immutable row of site id, key, path, value and timestamp. Two rows are equal only when all five
 * fields match, and the hash is built from the same five fields, so rows work as map keys.
 */
package unnamed;

public final class CacheRow {
   public final String siteId;
   public final String key;
   public final String path;
   public final String value;
   public final long timestamp;

   public CacheRow(String siteId, String key, String path, String value, long timestamp) {
      super();
      // Rejects a null value at construction with a NullPointerException; the other fields are not
      // checked.
      value.getClass();
      this.siteId = siteId;
      this.key = key;
      this.path = path;
      this.value = value;
      this.timestamp = timestamp;
   }

   @Override
   public final boolean equals(Object other) {
      if(this != other) {
         if(other instanceof CacheRow) {
            CacheRow row = (CacheRow)other;
            // value is compared through Checks.areEqual, while the other strings are compared with
            // equals.
            if(this.siteId.equals(row.siteId) && this.key.equals(row.key) && this.path.equals(row.path) && Checks.areEqual(this.value, row.value) && this.timestamp == row.timestamp) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Folds siteId, key, path and value in that order through HashUtil.combine with multiplier
      // 31, then adds the timestamp's hash, so equal rows give equal hashes.
      return Long.hashCode(this.timestamp) + HashUtil.combine(this.value, HashUtil.combine(this.path, HashUtil.combine(this.key, this.siteId.hashCode() * 31, 31), 31), 31);
   }

   @Override
   public final String toString() {
      // Prints key, value and timestamp under the short labels k, v and at.
      return "CacheRow(siteId=" + this.siteId + ", k=" + this.key + ", path=" + this.path + ", v=" + this.value + ", at=" + this.timestamp + ")";
   }
}
