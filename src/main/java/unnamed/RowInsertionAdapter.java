/*
 * Binds a row entity to the positional parameters of an insert statement and supplies that
 * statement's SQL, both chosen by the same kind byte. The two methods must stay in step: bind()
 * writes parameter i into the column named at position i of the column list sql() returns for that
 * kind. Adding, removing or reordering a column therefore means changing both switches together.
 * Each entity is cast to the class its kind expects, so a mismatched entity fails with a
 * ClassCastException before any binding happens.
 */
package unnamed;

/**
 * Insert adapters for the cache, categories, kv, outbox and products tables;
 * [kind] selects the entity type and its statement.
 */
public final class RowInsertionAdapter extends PrintSetup {
    /**
     * Selects the table: 0 to 3 pick cache, categories, kv and outbox, and any other value falls
     * through to products in both switches.
     */
    public final byte kind;

    public RowInsertionAdapter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void bind(SqlStatement statement, Object entity) {
        switch (kind) {
            case 0: {
                // Entity fields go to differently named columns here: key goes to k, value to v
                // and timestamp to at.
                CacheRow row = (CacheRow) entity;
                statement.bindText(1, row.siteId);
                statement.bindText(2, row.key);
                statement.bindText(3, row.path);
                statement.bindText(4, row.value);
                statement.bindLong(5, row.timestamp);
                break;
            }
            case 1: {
                CategoryRow row = (CategoryRow) entity;
                statement.bindText(1, row.siteId);
                statement.bindText(2, row.id);
                statement.bindLong(3, row.pos);
                statement.bindText(4, row.json);
                break;
            }
            case 2: {
                KvRow row = (KvRow) entity;
                statement.bindText(1, row.siteId);
                statement.bindText(2, row.key);
                statement.bindText(3, row.value);
                break;
            }
            case 3: {
                // Seventeen parameters, matching the seventeen placeholders of the outbox
                // statement; status is bound as text, while attempts, nextAt, doneAt, seq and
                // serverSeen are bound as numbers.
                OutboxRow row = (OutboxRow) entity;
                statement.bindText(1, row.clientRef);
                statement.bindText(2, row.siteId);
                statement.bindText(3, row.kind);
                statement.bindText(4, row.data);
                statement.bindText(5, row.shiftRef);
                statement.bindLong(6, row.at);
                statement.bindText(7, row.by);
                statement.bindLong(8, row.createdAt);
                statement.bindText(9, row.status);
                statement.bindLong(10, row.attempts);
                statement.bindLong(11, row.nextAt);
                statement.bindText(12, row.localNumber);
                statement.bindText(13, row.serverId);
                statement.bindText(14, row.message);
                statement.bindLong(15, row.doneAt);
                statement.bindLong(16, row.seq);
                statement.bindLong(17, row.serverSeen);
                break;
            }
            default: {
                ProductRow row = (ProductRow) entity;
                statement.bindText(1, row.siteId);
                statement.bindText(2, row.id);
                statement.bindText(3, row.name);
                statement.bindText(4, row.code);
                statement.bindText(5, row.shortCode);
                statement.bindText(6, row.categoryId);
                statement.bindText(7, row.subcategoryId);
                statement.bindLong(8, row.price);
                // createdAt is bound as text, while createdMs and updatedMs are bound as numbers
                // into their own columns.
                statement.bindText(9, row.createdAt);
                statement.bindText(10, row.json);
                statement.bindLong(11, row.qty);
                statement.bindLong(12, row.createdMs);
                statement.bindLong(13, row.updatedMs);
                statement.bindText(14, row.image);
                break;
            }
        }
    }

    /**
     * Runs this kind's insert for entity on connection.
     */
    public final void insert(DatabaseConnection connection, Object entity) {
        SqlStatement statement = connection.prepare(sql());
        try {
            bind(statement, entity);
            statement.step();
        } finally {
            statement.close();
        }
    }

    @Override
    public final String sql() {
        switch (kind) {
            case 0:
                return "INSERT INTO `cache` (`siteId`,`k`,`path`,`v`,`at`) VALUES (?,?,?,?,?)";
            case 1:
                // INSERT OR REPLACE makes SQLite delete any existing row that violates a
                // uniqueness constraint before inserting, so saving a category again overwrites it
                // instead of failing.
                return "INSERT OR REPLACE INTO `categories` (`siteId`,`id`,`pos`,`json`) VALUES (?,?,?,?)";
            case 2:
                return "INSERT INTO `kv` (`siteId`,`k`,`v`) VALUES (?,?,?)";
            case 3:
                // OR ABORT is SQLite's default conflict behavior, so a conflicting outbox insert
                // fails and undoes only this statement, as the plain inserts for cache, kv and
                // products also do.
                return "INSERT OR ABORT INTO `outbox` (`clientRef`,`siteId`,`kind`,`data`,`shiftRef`,`at`,`by`,`createdAt`,`status`,`attempts`,`nextAt`,`localNumber`,`serverId`,`message`,`doneAt`,`seq`,`serverSeen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                return "INSERT INTO `products` (`siteId`,`id`,`name`,`code`,`shortCode`,`categoryId`,`subcategoryId`,`price`,`createdAt`,`json`,`qty`,`createdMs`,`updatedMs`,`image`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
    }
}
