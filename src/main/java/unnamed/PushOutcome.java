/*
 * What becomes of one pushed outbox row: settled, dropped (the live op's conflict), marked as a
 * conflict, or retried later.
 */
package unnamed;

public enum PushOutcome {
    DONE,
    DROP,
    CONFLICT,
    RETRY
}
