/*
 * Runs one of nine fixed SQL statements against the DatabaseConnection handed to apply, choosing the
 * statement by the tag byte given at construction and always binding the stored siteId string as
 * the first parameter. Each branch prepares a statement, binds it, steps through the rows and maps
 * them to a result. The result is a list of strings, a list of CategoryRow or OutboxRow, an
 * Integer count, a single OutboxRow or null, or Unit.INSTANCE for deletes. The statement is closed in a
 * finally block, so it is released even when binding, stepping or mapping throws. Any throwable
 * escapes unchanged through rethrow.
 */
package unnamed;

import java.util.ArrayList;

public final class DatabaseQuery implements Transform {
    /**
     * Selects the query in apply: 0 to 8 each name a branch, and any other value falls through to
     * the default product-id query.
     */
    public final byte tag;
    /**
     * Bound as parameter 1 in every branch; branches 4 and 5 match it against the clientRef column
     * rather than siteId.
     */
    public final String siteId;

    public DatabaseQuery(String siteId, byte tag) {
        this.tag = tag;
        this.siteId = siteId;
    }

    /**
     * The unchecked cast lets a checked throwable pass out of apply without being wrapped. The
     * RuntimeException return type lets callers write throw rethrow(th), so the compiler sees that
     * the branch ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    @Override // unnamed.Transform
    public final Object apply(Object obj) {
        try {
            // Every branch casts obj to DatabaseConnection, so any other argument type fails with
            // ClassCastException before a statement is prepared.
            switch (this.tag) {
                case 0: {
                    DatabaseConnection database = (DatabaseConnection) obj;
                    // Returns at most 400 v values, newest first by at; the limit is bound as
                    // parameter 2 rather than written into the SQL.
                    SqlStatement statement = database.prepare("SELECT v FROM cache WHERE siteId = ? ORDER BY at DESC LIMIT ?");
                    try {
                        statement.bindText(1, this.siteId);
                        // Bind indexes start at 1, while getString(0) reads the first result
                        // column counting from 0.
                        statement.bindLong(2, 400L);
                        ArrayList arrayList = new ArrayList();
                        while (statement.step()) {
                            arrayList.add(statement.getString(0));
                        }
                        // The finally block closes the statement after this list is built and
                        // before it reaches the caller.
                        return arrayList;
                    } finally {
                        statement.close();
                    }
                }
                case 1: {
                    DatabaseConnection database = (DatabaseConnection) obj;
                    // Calling getClass on obj makes a null argument fail with NullPointerException
                    // before prepare is reached.
                    database.getClass();
                    SqlStatement statement = database.prepare("DELETE FROM categories WHERE siteId = ?");
                    try {
                        statement.bindText(1, this.siteId);
                        // One step runs the DELETE; its boolean is ignored because a DELETE yields
                        // no rows to read.
                        statement.step();
                        return Unit.INSTANCE;
                    } finally {
                        statement.close();
                    }
                }
                case 2: {
                    DatabaseConnection database = (DatabaseConnection) obj;
                    SqlStatement statement = database.prepare("SELECT * FROM categories WHERE siteId = ? ORDER BY pos");
                    try {
                        statement.bindText(1, this.siteId);
                        // Column indexes are resolved by name once, before stepping, so the loop
                        // reads by index whatever column order SELECT * returns.
                        int siteIdColumn = DbUtils.getColumnIndexOrThrow(statement, "siteId");
                        int idColumn = DbUtils.getColumnIndexOrThrow(statement, "id");
                        int posColumn = DbUtils.getColumnIndexOrThrow(statement, "pos");
                        int jsonColumn = DbUtils.getColumnIndexOrThrow(statement, "json");
                        ArrayList arrayList = new ArrayList();
                        while (statement.step()) {
                            String rowSiteId = statement.getString(siteIdColumn);
                            String id = statement.getString(idColumn);
                            // pos is stored as a long and narrowed to int, so values outside the
                            // int range wrap around.
                            int pos = (int) statement.getLong(posColumn);
                            String json = statement.getString(jsonColumn);
                            // The constructor takes pos first, ahead of siteId, id and json, which
                            // differs from the order the columns are read.
                            arrayList.add(new CategoryRow(pos, rowSiteId, id, json));
                        }
                        return arrayList;
                    } finally {
                        statement.close();
                    }
                }
                case 3: {
                    DatabaseConnection database = (DatabaseConnection) obj;
                    database.getClass();
                    SqlStatement statement = database.prepare("SELECT COUNT(*) FROM outbox WHERE siteId = ? AND status = 'pending'");
                    try {
                        statement.bindText(1, this.siteId);
                        // COUNT(*) yields exactly one row, so the 0 fallback only guards a step
                        // that returns false; the long count is narrowed to int and boxed.
                        return statement.step() ? (int) statement.getLong(0) : 0;
                    } finally {
                        statement.close();
                    }
                }
                case 4: {
                    DatabaseConnection database = (DatabaseConnection) obj;
                    database.getClass();
                    SqlStatement statement = database.prepare("DELETE FROM outbox WHERE clientRef = ?");
                    try {
                        // The siteId string is bound as the clientRef, so this removes the one
                        // outbox entry with that reference, whatever its site.
                        statement.bindText(1, this.siteId);
                        statement.step();
                        return Unit.INSTANCE;
                    } finally {
                        statement.close();
                    }
                }
                case 5: {
                    DatabaseConnection database = (DatabaseConnection) obj;
                    database.getClass();
                    SqlStatement statement = database.prepare("SELECT * FROM outbox WHERE clientRef = ?");
                    try {
                        statement.bindText(1, this.siteId);
                        int clientRefColumn = DbUtils.getColumnIndexOrThrow(statement, "clientRef");
                        int siteIdColumn = DbUtils.getColumnIndexOrThrow(statement, "siteId");
                        int kindColumn = DbUtils.getColumnIndexOrThrow(statement, "kind");
                        int dataColumn = DbUtils.getColumnIndexOrThrow(statement, "data");
                        int shiftRefColumn = DbUtils.getColumnIndexOrThrow(statement, "shiftRef");
                        int atColumn = DbUtils.getColumnIndexOrThrow(statement, "at");
                        int byColumn = DbUtils.getColumnIndexOrThrow(statement, "by");
                        int createdAtColumn = DbUtils.getColumnIndexOrThrow(statement, "createdAt");
                        int statusColumn = DbUtils.getColumnIndexOrThrow(statement, "status");
                        int attemptsColumn = DbUtils.getColumnIndexOrThrow(statement, "attempts");
                        int nextAtColumn = DbUtils.getColumnIndexOrThrow(statement, "nextAt");
                        int localNumberColumn = DbUtils.getColumnIndexOrThrow(statement, "localNumber");
                        int serverIdColumn = DbUtils.getColumnIndexOrThrow(statement, "serverId");
                        int messageColumn = DbUtils.getColumnIndexOrThrow(statement, "message");
                        int doneAtColumn = DbUtils.getColumnIndexOrThrow(statement, "doneAt");
                        int seqColumn = DbUtils.getColumnIndexOrThrow(statement, "seq");
                        int serverSeenColumn = DbUtils.getColumnIndexOrThrow(statement, "serverSeen");
                        // Only the first matching row is read, giving null when nothing matches;
                        // attempts is narrowed from long to int.
                        return statement.step() ? new OutboxRow(statement.getString(clientRefColumn), statement.getString(siteIdColumn), statement.getString(kindColumn), statement.getString(dataColumn), statement.getString(shiftRefColumn), statement.getLong(atColumn), statement.getString(byColumn), statement.getLong(createdAtColumn), statement.getString(statusColumn), (int) statement.getLong(attemptsColumn), statement.getLong(nextAtColumn), statement.getString(localNumberColumn), statement.getString(serverIdColumn), statement.getString(messageColumn), statement.getLong(doneAtColumn), statement.getLong(seqColumn), statement.getLong(serverSeenColumn)) : null;
                    } finally {
                        statement.close();
                    }
                }
                case 6: {
                    DatabaseConnection database = (DatabaseConnection) obj;
                    // Pending entries come out by seq, and equal seq values are ordered by
                    // createdAt. For example, (seq 1, createdAt 200), (seq 0, createdAt 300) and
                    // (seq 1, createdAt 100) come out as seq 0, then createdAt 100, then 200.
                    SqlStatement statement = database.prepare("SELECT * FROM outbox WHERE siteId = ? AND status = 'pending' ORDER BY seq, createdAt");
                    try {
                        statement.bindText(1, this.siteId);
                        int clientRefColumn = DbUtils.getColumnIndexOrThrow(statement, "clientRef");
                        int siteIdColumn = DbUtils.getColumnIndexOrThrow(statement, "siteId");
                        int kindColumn = DbUtils.getColumnIndexOrThrow(statement, "kind");
                        int dataColumn = DbUtils.getColumnIndexOrThrow(statement, "data");
                        int shiftRefColumn = DbUtils.getColumnIndexOrThrow(statement, "shiftRef");
                        int atColumn = DbUtils.getColumnIndexOrThrow(statement, "at");
                        int byColumn = DbUtils.getColumnIndexOrThrow(statement, "by");
                        int createdAtColumn = DbUtils.getColumnIndexOrThrow(statement, "createdAt");
                        int statusColumn = DbUtils.getColumnIndexOrThrow(statement, "status");
                        int attemptsColumn = DbUtils.getColumnIndexOrThrow(statement, "attempts");
                        int nextAtColumn = DbUtils.getColumnIndexOrThrow(statement, "nextAt");
                        int localNumberColumn = DbUtils.getColumnIndexOrThrow(statement, "localNumber");
                        int serverIdColumn = DbUtils.getColumnIndexOrThrow(statement, "serverId");
                        int messageColumn = DbUtils.getColumnIndexOrThrow(statement, "message");
                        int doneAtColumn = DbUtils.getColumnIndexOrThrow(statement, "doneAt");
                        int seqColumn = DbUtils.getColumnIndexOrThrow(statement, "seq");
                        int serverSeenColumn = DbUtils.getColumnIndexOrThrow(statement, "serverSeen");
                        ArrayList arrayList = new ArrayList();
                        while (statement.step()) {
                            // Uses the same 17-field mapping as branch 5, applied to every row
                            // instead of only the first.
                            arrayList.add(new OutboxRow(statement.getString(clientRefColumn), statement.getString(siteIdColumn), statement.getString(kindColumn), statement.getString(dataColumn), statement.getString(shiftRefColumn), statement.getLong(atColumn), statement.getString(byColumn), statement.getLong(createdAtColumn), statement.getString(statusColumn), (int) statement.getLong(attemptsColumn), statement.getLong(nextAtColumn), statement.getString(localNumberColumn), statement.getString(serverIdColumn), statement.getString(messageColumn), statement.getLong(doneAtColumn), statement.getLong(seqColumn), statement.getLong(serverSeenColumn)));
                        }
                        return arrayList;
                    } finally {
                        statement.close();
                    }
                }
                case 7: {
                    DatabaseConnection database = (DatabaseConnection) obj;
                    database.getClass();
                    SqlStatement statement = database.prepare("SELECT COUNT(*) FROM products WHERE siteId = ?");
                    try {
                        statement.bindText(1, this.siteId);
                        return statement.step() ? (int) statement.getLong(0) : 0;
                    } finally {
                        statement.close();
                    }
                }
                case 8: {
                    DatabaseConnection database = (DatabaseConnection) obj;
                    // Collects up to 2000 distinct non-empty image values, ordered newest first by
                    // createdMs.
                    SqlStatement statement = database.prepare("SELECT DISTINCT image FROM products WHERE siteId = ? AND image <> '' ORDER BY createdMs DESC LIMIT ?");
                    try {
                        statement.bindText(1, this.siteId);
                        statement.bindLong(2, 2000L);
                        ArrayList arrayList = new ArrayList();
                        while (statement.step()) {
                            arrayList.add(statement.getString(0));
                        }
                        return arrayList;
                    } finally {
                        statement.close();
                    }
                }
                default: {
                    DatabaseConnection database = (DatabaseConnection) obj;
                    database.getClass();
                    // No ORDER BY is given, so SQL fixes no order for the returned ids.
                    SqlStatement statement = database.prepare("SELECT id FROM products WHERE siteId = ?");
                    try {
                        statement.bindText(1, this.siteId);
                        ArrayList arrayList = new ArrayList();
                        while (statement.step()) {
                            arrayList.add(statement.getString(0));
                        }
                        return arrayList;
                    } finally {
                        statement.close();
                    }
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }
}
