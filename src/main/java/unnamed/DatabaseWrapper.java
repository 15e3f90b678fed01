/*
 * Closeable wrapper that forwards each call straight to the SQLiteDatabase it holds, adding no
 * checks of its own.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;

public final class DatabaseWrapper implements Closeable {
    public static final String[] noArgs = new String[0];
    /**
     * Two lazily created DatabaseFactory instances, differing only in their kind byte, 0 and 1.
     */
    public static final Lazy pooledFactory = Checks.lazy(new DatabaseFactory((byte) 0));
    public static final Lazy scopedFactory = Checks.lazy(new DatabaseFactory((byte) 1));
    public final SQLiteDatabase db;

    public DatabaseWrapper(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public final void close() {
        this.db.close();
    }

    /**
     * Follows SQLiteDatabase rules: after begin, call setTransactionSuccessful, then
     * endTransaction in a finally, or the work is rolled back.
     */
    public final void beginTransaction() {
        this.db.beginTransaction();
    }

    public final void beginTransactionNonExclusive() {
        this.db.beginTransactionNonExclusive();
    }

    public final boolean isOpen() {
        return this.db.isOpen();
    }

    public final void endTransaction() {
        this.db.endTransaction();
    }

    public final boolean inTransaction() {
        return this.db.inTransaction();
    }

    public final void execSql(String sql) {
        this.db.execSQL(sql);
    }

    public final void setTransactionSuccessful() {
        this.db.setTransactionSuccessful();
    }
}
