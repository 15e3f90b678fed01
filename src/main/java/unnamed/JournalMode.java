/*
 * Three constants, in ordinal order AUTOMATIC, TRUNCATE, WRITE_AHEAD_LOGGING.
 */
package unnamed;

public enum JournalMode {
  AUTOMATIC,
  TRUNCATE,
  WRITE_AHEAD_LOGGING;
}
