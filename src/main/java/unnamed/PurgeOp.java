/*
 * Deletes the settled outbox rows (anything no longer pending) created before the cutoff.
 */
package unnamed;

public final class PurgeOp implements Transform {
    public final long cutoff;

    public PurgeOp(long cutoff) {
        this.cutoff = cutoff;
    }

    @Override
    public final Object apply(Object connection) {
        SqlStatement statement = ((DatabaseConnection) connection).prepare("DELETE FROM outbox WHERE status <> 'pending' AND createdAt < ?");
        try {
            statement.bindLong(1, cutoff);
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }
}
