/*
 * Writes a list of rows on the connection passed to apply: kind 1 saves CategoryRows through a
 * ListLoader, any other kind inserts or updates ProductRows through a ProductDao.
 */
package unnamed;

import java.util.List;

public final class DaoListOperation implements Transform {
    public final Object dao;
    public final List rows;
    public final byte kind;

    public DaoListOperation(Object dao, List rows, byte kind) {
        this.dao = dao;
        this.rows = rows;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object connection) {
        DatabaseConnection db = (DatabaseConnection) connection;
        for (Object row : this.rows) {
            switch (this.kind) {
                case 1 -> ((ListLoader) this.dao).insertAdapter.insert(db, row);
                default -> ((ProductDao) this.dao).executor.upsert(db, row);
            }
        }
        return Unit.INSTANCE;
    }
}
