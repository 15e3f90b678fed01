/*
 * A prepared statement used cursor-style: bind parameters, call step until it returns false, read
 * columns of the current row, then close.
 */
package unnamed;

public interface SqlStatement extends AutoCloseable {
    int getColumnCount();

    String getText(int index);

    default String getString(int index) {
        return getText(index);
    }

    boolean isNull(int index);

    // Reads column 0 as a boolean.
    default boolean flag() {
        return getLong(0) != 0;
    }

    long getLong(int index);

    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindText(int index, String text);

    void reset();

    void clearBindings();

    boolean step();

    String getColumnName(int index);

    @Override
    void close();
}
