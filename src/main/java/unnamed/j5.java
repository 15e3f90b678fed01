/*
 * A platform open helper over the schema delegate c: a new file gets the tables, an older version
 * is rebuilt empty, and each open is handed to c and kept in the holder.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class j5 extends SQLiteOpenHelper {
    public final f5 holder;
    public final OfflineDatabaseDelegate c;

    public j5(Context context, String name, f5 holder, OfflineDatabaseDelegate c) {
        super(context, name, null, c.version);
        this.holder = holder;
        this.c = c;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Database2 connection = new Database2(new DatabaseWrapper(db));
        c.createAllTables(connection);
        c.onCreate(connection);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        c.dropAllTables(new Database2(new DatabaseWrapper(db)));
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        holder.b = new Database2(new DatabaseWrapper(db));
        c.onOpen(holder.b);
    }
}
