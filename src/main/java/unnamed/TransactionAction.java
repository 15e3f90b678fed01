/*
 * Transaction actions: end, roll back, or begin exclusive, immediate or deferred.
 */
package unnamed;

public enum TransactionAction {
    END,
    ROLLBACK,
    BEGIN_EXCLUSIVE,
    BEGIN_IMMEDIATE,
    BEGIN_DEFERRED
}
