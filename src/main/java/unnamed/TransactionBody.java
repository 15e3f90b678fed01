/*
 * Writes one row through a DAO's insert-or-update adapter on the connection passed to apply: kind
 * 0 a CacheRow through a CacheDao, any other kind a KvRow through a KeyValueStore.
 */
package unnamed;

public final class TransactionBody implements Transform {
    public final Object dao;
    public final Object row;
    public final byte kind;

    public TransactionBody(Object dao, Object row, byte kind) {
        this.dao = dao;
        this.row = row;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object connection) {
        switch (this.kind) {
            case 0:
                ((CacheDao) this.dao).executor.upsert((DatabaseConnection) connection, this.row);
                return Unit.INSTANCE;
            default:
                ((KeyValueStore) this.dao).executor.upsert((DatabaseConnection) connection, this.row);
                return Unit.INSTANCE;
        }
    }
}
