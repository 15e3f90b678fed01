/*
 * Makes one data-access object of a database, chosen by kind: 0 products, 1 categories, 2
 * key-value, 3 outbox, any other the response cache.
 */
package unnamed;

public final class DaoProvider implements ClickAction {
    public final Database database;
    public final byte kind;

    public DaoProvider(Database database, byte kind) {
        this.database = database;
        this.kind = kind;
    }

    @Override
    public final Object run() {
        switch (this.kind) {
            case 0:
                return new ProductDao(this.database);
            case 1:
                return new ListLoader(this.database);
            case 2:
                return new KeyValueStore(this.database);
            case 3:
                return new OutboxDao(this.database);
            default:
                return new CacheDao(this.database);
        }
    }
}
