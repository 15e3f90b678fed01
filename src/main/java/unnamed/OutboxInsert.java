/*
 * Inserts one OutboxRow through the outbox DAO's adapter on the connection passed to apply; a
 * clientRef that is already queued fails the insert.
 */
package unnamed;

public final class OutboxInsert implements Transform {
    public final OutboxDao dao;
    public final Object row;
    public final byte kind;

    public OutboxInsert(OutboxDao dao, Object row, byte kind) {
        this.dao = dao;
        this.row = row;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object connection) {
        this.dao.insertAdapter.insert((DatabaseConnection) connection, this.row);
        return Unit.INSTANCE;
    }
}
