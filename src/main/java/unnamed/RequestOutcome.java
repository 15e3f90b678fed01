/*
 * What becomes of one replayed HTTP request: the account must log in again, the request is done,
 * it is a conflict, or it is retried later.
 */
package unnamed;

public enum RequestOutcome {
    AUTH,
    DONE,
    CONFLICT,
    RETRY
}
