/*
 * Binds positional arguments (1-based) onto a statement, then closes it.
 */
package unnamed;

import java.io.Closeable;

public interface ArgumentBinder extends Closeable {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void clearBindings();

    @Override
    void close();
}
