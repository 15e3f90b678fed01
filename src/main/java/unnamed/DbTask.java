/*
 * Cache work of the sync, chosen by kind. Kind 8 stores a GET response under its route key
 * (database, parsed route, body) and keeps the 30 newest entries of that path; any other kind
 * warms the shop's GET cache (account, database, shop) and then lets the next warm-up start.
 */
package unnamed;

import ir.obrario.panel.offline.FsDb;

public final class DbTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final byte kind;

    public DbTask(Object first, Object second, Object third, byte kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8: {
                CacheDao dao = ((FsDb) first).cacheDao();
                ParsedPath parsed = (ParsedPath) second;
                CacheRow row = new CacheRow(parsed.siteId, parsed.key, parsed.path, (String) third, System.currentTimeMillis());
                DbUtils.performTransaction(dao.database, false, true, new TransactionBody(dao, row, (byte) 0));
                DbUtils.performTransaction(dao.database, false, true, new DbQuery(parsed.siteId, parsed.path, (byte) 2));
                return;
            }
            default:
                try {
                    SyncManager.warmCache((Account) first, (FsDb) second, (String) third);
                } finally {
                    SyncManager.warming.set(false);
                }
                return;
        }
    }
}
