/*
 * A statement over android.database.sqlite that records its arguments by position (types 1 to 5:
 * NULL, long, double, text, blob) and runs on the first step: a read (SELECT, PRAGMA, WITH) opens
 * a cursor that step walks row by row, anything else is executed at once and step returns false.
 * POOL keeps released statements by capacity for reuse.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Bound arguments are recorded in parallel arrays indexed by SQL position and replayed only when
 * Android builds a program. A read passes this object as the cursor factory to
 * rawQueryWithFactory, so newCursor binds the arguments onto the query. A write compiles, binds,
 * executes and closes a fresh SQLiteStatement on each step. Every column getter opens the cursor
 * on demand, so database and query must be set before the first step or getter. close and reset
 * drop only the cursor; recorded arguments stay until they are rebound or cleared.
 */
public final class SqliteStatement implements SqlStatement, Closeable, SQLiteDatabase.CursorFactory {
    public static final TreeMap POOL = new TreeMap();
    public String query;
    public int argCount;
    public int[] types;
    public long[] longs;
    public double[] doubles;
    public String[] strings;
    public byte[][] blobs;
    public SQLiteDatabase database;
    public Cursor cursor;

    public SqliteStatement(int capacity) {
        // Each array has capacity + 1 slots because SQL positions start at 1, so slot 0 is never
        // read by bindTo.
        this.types = new int[capacity + 1];
        this.longs = new long[capacity + 1];
        this.doubles = new double[capacity + 1];
        this.strings = new String[capacity + 1];
        this.blobs = new byte[capacity + 1][];
    }

    // Makes room for argument index and counts it.
    private void ensure(int index, int type) {
        // Growth copies each array to exactly index + 1, e.g. binding index 7 with capacity 3
        // (length 4) grows every array to length 8.
        if (index >= this.types.length) {
            this.types = Arrays.copyOf(this.types, index + 1);
            this.longs = Arrays.copyOf(this.longs, index + 1);
            this.doubles = Arrays.copyOf(this.doubles, index + 1);
            this.strings = Arrays.copyOf(this.strings, index + 1);
            this.blobs = Arrays.copyOf(this.blobs, index + 1);
        }
        // argCount is the highest position bound, not the number of binds; binding only 1 and 3
        // leaves position 2 at type 0, which bindTo binds as NULL.
        this.argCount = Math.max(this.argCount, index);
        this.types[index] = type;
    }

    @Override
    public void bindNull(int index) {
        ensure(index, 1);
    }

    @Override
    public void bindLong(int index, long value) {
        ensure(index, 2);
        this.longs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        ensure(index, 3);
        this.doubles[index] = value;
    }

    @Override
    public void bindText(int index, String text) {
        ensure(index, 4);
        this.strings[index] = text;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        ensure(index, 5);
        this.blobs[index] = value;
    }

    @Override
    public void clearBindings() {
        // argCount is not lowered, so every position up to it binds as NULL until it is bound
        // again.
        Arrays.fill(this.types, 0);
    }

    // Binds the recorded arguments onto an Android program; type 0 leaves a position NULL.
    private void bindTo(SQLiteProgram program) {
        StatementBinder binder = new StatementBinder(program, (byte) 0);
        for (int i = 1; i <= this.argCount; i++) {
            switch (this.types[i]) {
                case 2 -> binder.bindLong(i, this.longs[i]);
                case 3 -> binder.bindDouble(i, this.doubles[i]);
                case 4 -> binder.bindString(i, this.strings[i]);
                case 5 -> binder.bindBlob(i, this.blobs[i]);
                default -> binder.bindNull(i);
            }
        }
    }

    private Cursor cursor() {
        if (this.cursor == null) {
            // Selection args are null because the arguments arrive through newCursor; the cursor
            // is created once and reused by later steps and getters.
            this.cursor = this.database.rawQueryWithFactory(this, this.query, null, null);
        }
        return this.cursor;
    }

    // The query's program gets the recorded arguments.
    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
        bindTo(query);
        return new SQLiteCursor(driver, table, query);
    }

    @Override
    public boolean step() {
        // Only these three leading keywords count as reads; INSERT, UPDATE or any other text goes
        // down the compileStatement path instead.
        String head = this.query.trim().toUpperCase(Locale.ROOT);
        if (head.startsWith("SELECT") || head.startsWith("PRAGMA") || head.startsWith("WITH")) {
            // moveToNext returns false after the last row, but the cursor stays open until close
            // or reset.
            return cursor().moveToNext();
        }
        // A new statement is compiled on every write step, and the finally block closes it even
        // when execute throws.
        SQLiteStatement statement = this.database.compileStatement(this.query);
        try {
            bindTo(statement);
            statement.execute();
        } finally {
            statement.close();
        }
        return false;
    }

    @Override
    public int getColumnCount() {
        return cursor().getColumnCount();
    }

    @Override
    public String getColumnName(int index) {
        return cursor().getColumnName(index);
    }

    @Override
    public String getText(int index) {
        return cursor().getString(index);
    }

    @Override
    public long getLong(int index) {
        return cursor().getLong(index);
    }

    @Override
    public boolean isNull(int index) {
        return cursor().isNull(index);
    }

    @Override
    public void reset() {
        // Dropping the cursor makes the next read step run the query again from its first row with
        // the same recorded arguments.
        close();
    }

    @Override
    public void close() {
        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
    }
}
