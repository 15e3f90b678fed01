/*
 * The block that DbUtils.performTransaction hands to runBlocking: it runs transform on the
 * database's connection on the calling thread and returns its result, inside a transaction when
 * inTransaction is set (committed when transform returns, rolled back when it throws).
 */
package unnamed;

public final class TransactionRunner implements TwoArgFunction {
    public final Chain context;
    public final Database database;
    public final boolean inTransaction;
    public final boolean readOnly;
    public final Transform transform;
    public final ContinuationImpl completion;

    public TransactionRunner(Chain context, Database database, boolean inTransaction, boolean readOnly, Transform transform, ContinuationImpl completion) {
        this.context = context;
        this.database = database;
        this.inTransaction = inTransaction;
        this.readOnly = readOnly;
        this.transform = transform;
        this.completion = completion;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        DatabaseWrapper db = this.database.openHelper().writableDatabase();
        DatabaseConnection connection = new DatabaseConnection(db);
        if (!this.inTransaction) {
            return this.transform.apply(connection);
        }
        if (this.readOnly) {
            db.beginTransactionNonExclusive();
        } else {
            db.beginTransaction();
        }
        try {
            Object result = this.transform.apply(connection);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
