/*
 * Holds the database wrapper that a transaction runs on once it is known.
 */
package unnamed;

public final class TransactionHolder {
    public DatabaseWrapper wrapper;
}
