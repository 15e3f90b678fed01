/*
 * Forwards parameter bindings and closing to one of two statement kinds, chosen by a type byte: 0
 * means an Android SQLiteProgram, and any other value means a SqliteStatement.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

import java.io.Closeable;

public class StatementBinder implements ArgumentBinder {
	/**
	 * Every method casts target by this byte, so a target of the other kind throws
	 * ClassCastException.
	 */
	public final byte type;
	public final Closeable target;

	public StatementBinder(Closeable target, byte type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void bindNull(int index) {
		// Every bind method uses this same dispatch: case 0 against any other type byte.
		switch (this.type) {
			case 0 -> ((SQLiteProgram) this.target).bindNull(index);
			default -> ((SqliteStatement) this.target).bindNull(index);
		}
	}

	@Override
	public final void bindDouble(int index, double value) {
		switch (this.type) {
			case 0 -> ((SQLiteProgram) this.target).bindDouble(index, value);
			default -> ((SqliteStatement) this.target).bindDouble(index, value);
		}
	}

	@Override
	public final void bindLong(int index, long value) {
		switch (this.type) {
			case 0 -> ((SQLiteProgram) this.target).bindLong(index, value);
			default -> ((SqliteStatement) this.target).bindLong(index, value);
		}
	}

	@Override
	public void clearBindings() {
		switch (this.type) {
			case 0 -> ((SQLiteProgram) this.target).clearBindings();
			default -> ((SqliteStatement) this.target).clearBindings();
		}
	}

	@Override
	public final void bindBlob(int index, byte[] value) {
		switch (this.type) {
			case 0 -> ((SQLiteProgram) this.target).bindBlob(index, value);
			default -> ((SqliteStatement) this.target).bindBlob(index, value);
		}
	}

	@Override
	public final void bindString(int index, String value) {
		switch (this.type) {
			case 0 -> ((SQLiteProgram) this.target).bindString(index, value);
			// The SqliteStatement kind names its string binding bindText, not bindString.
			default -> ((SqliteStatement) this.target).bindText(index, value);
		}
	}

	@Override
	public final void close() {
		// Only the SQLiteProgram kind is closed here; for other type values close does nothing.
		switch (this.type) {
			case 0 -> ((SQLiteProgram) this.target).close();
			default -> {
			}
		}
	}

	private void reset() {}
}
