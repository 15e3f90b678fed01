/*
 * One queued write of the outbox table. A new entry is 'pending' with no attempts, no server id
 * or message, and seq 0 until it is numbered on insert.
 */
package unnamed;

public final class OutboxRow {
    public final String clientRef;
    public final String siteId;
    public final String kind;
    public final String data;
    public final String shiftRef;
    public final long at;
    public final String by;
    public final long createdAt;
    public final String status;
    public final int attempts;
    public final long nextAt;
    public final String localNumber;
    public final String serverId;
    public final String message;
    public final long doneAt;
    public final long seq;
    public final long serverSeen;

    public OutboxRow(String clientRef, String siteId, String kind, String data, String shiftRef, long at, String by, long createdAt, String status, int attempts, long nextAt, String localNumber, String serverId, String message, long doneAt, long seq, long serverSeen) {
        this.clientRef = clientRef;
        this.siteId = siteId;
        this.kind = kind;
        this.data = data;
        this.shiftRef = shiftRef;
        this.at = at;
        this.by = by;
        this.createdAt = createdAt;
        this.status = status;
        this.attempts = attempts;
        this.nextAt = nextAt;
        this.localNumber = localNumber;
        this.serverId = serverId;
        this.message = message;
        this.doneAt = doneAt;
        this.seq = seq;
        this.serverSeen = serverSeen;
    }

    /**
     * A new pending entry; bit 11 of mask set means no local number was given.
     */
    public OutboxRow(String clientRef, String siteId, String kind, String data, String shiftRef, long at, String by, long createdAt, String localNumber, long serverSeen, int mask) {
        this(clientRef, siteId, kind, data, shiftRef, at, by, createdAt, "pending", 0, 0L, (mask & 0x800) != 0 ? "" : localNumber, "", "", 0L, 0L, serverSeen);
    }
}
