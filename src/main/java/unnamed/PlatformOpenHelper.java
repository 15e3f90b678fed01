/*
 * A platform open helper over the schema delegate: a new file gets the tables, an older version
 * is rebuilt empty, and each open is handed to the delegate and kept in the holder.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PlatformOpenHelper extends SQLiteOpenHelper {
    public final OpenConnectionHolder holder;
    public final OfflineDatabaseDelegate delegate;

    public PlatformOpenHelper(Context context, String name, OpenConnectionHolder holder, OfflineDatabaseDelegate delegate) {
        super(context, name, null, delegate.version);
        this.holder = holder;
        this.delegate = delegate;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseConnection connection = new DatabaseConnection(new DatabaseWrapper(db));
        delegate.createAllTables(connection);
        delegate.onCreate(connection);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        delegate.dropAllTables(new DatabaseConnection(new DatabaseWrapper(db)));
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        holder.connection = new DatabaseConnection(new DatabaseWrapper(db));
        delegate.onOpen(holder.connection);
    }
}
