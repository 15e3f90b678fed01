/*
 * Immutable value for one queued offline operation, built from the strings and JSON data the page
 * passes to enqueue. equals and hashCode use all six fields in the same order, and toString prints
 * them all for logging.
 */
package unnamed;

import org.json.JSONObject;

/** One queued offline operation. */
public final class PendingOp {
    public final String clientRef;
    public final String kind;
    public final JSONObject data;
    public final String shiftRef;
    public final long timestamp;
    public final String actor;

    public PendingOp(String clientRef, String kind, JSONObject data, String shiftRef, long timestamp, String actor) {
        // getClass serves as a null check, so a null string argument throws NullPointerException
        // at construction; data is not checked.
        clientRef.getClass();
        kind.getClass();
        shiftRef.getClass();
        actor.getClass();
        this.clientRef = clientRef;
        this.kind = kind;
        this.data = data;
        this.shiftRef = shiftRef;
        this.timestamp = timestamp;
        this.actor = actor;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PendingOp)) return false;
        PendingOp that = (PendingOp) other;
        return Checks.areEqual(clientRef, that.clientRef)
            && Checks.areEqual(kind, that.kind)
            && data.equals(that.data)
            && Checks.areEqual(shiftRef, that.shiftRef)
            && timestamp == that.timestamp
            && Checks.areEqual(actor, that.actor);
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running hash by 31 before adding the next field, covering the
        // same six fields equals compares.
        int hash = clientRef.hashCode() * 31;
        hash = HashUtil.combine(kind, hash, 31);
        hash = (data.hashCode() + hash) * 31;
        hash = HashUtil.combine(shiftRef, hash, 31);
        hash = (Long.hashCode(timestamp) + hash) * 31;
        return actor.hashCode() + hash;
    }

    @Override
    public String toString() {
        // Labels the timestamp as at and the actor as by.
        return "PendingOp(clientRef=" + clientRef + ", kind=" + kind + ", data=" + data + ", shiftRef=" + shiftRef + ", at=" + timestamp + ", by=" + actor + ")";
    }

}
