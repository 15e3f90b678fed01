/*
 * Replaces a store's stored categories with a fresh list from the server: the old rows are
 * deleted and the new ones inserted, each step in its own DAO transaction, run together inside
 * the database's runInTransaction.
 */
package unnamed;

import ir.obrario.panel.offline.FsDb;

import java.util.List;

public final class ParallelTask implements Runnable {
    public final FsDb db;
    public final String shopId;
    public final List rows;
    public final byte kind;

    public ParallelTask(FsDb db, String shopId, List rows, byte kind) {
        this.kind = kind;
        this.db = db;
        this.shopId = shopId;
        this.rows = rows;
    }

    @Override
    public final void run() {
        ListLoader dao = this.db.categoryDao();
        DbUtils.performTransaction(dao.database, false, true, new DatabaseQuery(this.shopId, (byte) 1));
        DbUtils.performTransaction(dao.database, false, true, new DaoListOperation(dao, this.rows, (byte) 1));
    }
}
