/*
 * Looks up a hidden SQLiteDatabase method by kind: 0 beginTransaction with a listener and an
 * exclusive flag, any other kind getThreadSession. Gives null where the platform lacks it.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

public final class DatabaseFactory implements ClickAction {
    public final byte kind;

    public DatabaseFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object run() {
        try {
            switch (this.kind) {
                case 0:
                    return SQLiteDatabase.class.getDeclaredMethod("beginTransaction", SQLiteTransactionListener.class, boolean.class);
                default:
                    return SQLiteDatabase.class.getDeclaredMethod("getThreadSession");
            }
        } catch (Throwable e) {
            return null;
        }
    }
}
