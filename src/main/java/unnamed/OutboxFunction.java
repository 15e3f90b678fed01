/*
 * Applies one of several small operations chosen by the kind byte fixed at construction. Some
 * build strings or pull parts out of key-value pairs, and others read from or update an outbox
 * table through DatabaseConnection and SqlStatement. Each query case prepares its own statement, steps it,
 * and closes it in a finally block, so the statement is released even when reading throws. Every
 * Throwable raised inside apply leaves through rethrow, so checked exceptions such as the one
 * URLEncoder declares pass out unwrapped.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.ArrayList;

public final class OutboxFunction implements Transform {
    /**
     * Selects the branch in apply; 0 to 13 have their own case, and every other value falls to the
     * default branch.
     */
    public final byte kind;

    public OutboxFunction(byte kind) {
        this.kind = kind;
    }

    @Override // unnamed.Transform
    public final Object apply(Object obj) {
        try {
            switch (kind) {
                case 0: {
                    // For the input "share", the result is window.share=function(){return
                    // call('share',Array.prototype.slice.call(arguments));}; so the arguments
                    // reach call as a real array.
                    String script = (String) obj;
                    // JavaScript stub that forwards the call to the native bridge under the same name
                    return "window." + script + "=function(){return call('" + script + "',Array.prototype.slice.call(arguments));};";
                }
                case 1: {
                    KeyValue kv = (KeyValue) obj;
                    // Cases 1 and 2 return the key or the value as a Comparable, so either can
                    // serve as a sort key; a non-Comparable part fails the cast.
                    return (Comparable) kv.key;
                }
                case 2: {
                    KeyValue kv = (KeyValue) obj;
                    return (Comparable) kv.value;
                }
                case 3: {
                    KeyValue kv = (KeyValue) obj;
                    // Both halves are form-encoded in UTF-8, so the pair ("a b", "x&y") becomes
                    // "a+b=x%26y".
                    return URLEncoder.encode((String) kv.key, "UTF-8") + '=' + URLEncoder.encode((String) kv.value, "UTF-8");
                }
                case 4:
                    // Cases 4 and 11 return null whatever the input.
                    return null;
                case 5: {
                    DatabaseConnection db = (DatabaseConnection) obj;
                    // A single step runs the whole UPDATE, turning every conflict row into seen;
                    // the result is the shared unit value, not a count.
                    SqlStatement st = db.prepare("UPDATE outbox SET status = 'seen' WHERE status = 'conflict'");
                    try {
                        st.step();
                    } finally {
                        st.close();
                    }
                    return Unit.INSTANCE;
                }
                case 6: {
                    DatabaseConnection db = (DatabaseConnection) obj;
                    SqlStatement st = db.prepare("SELECT COUNT(*) FROM outbox WHERE status = 'pending'");
                    try {
                        // COUNT(*) yields one row; the 0 fallback covers a step that returns
                        // false, and the long is narrowed to int.
                        return st.step() ? (int) st.getLong(0) : 0;
                    } finally {
                        st.close();
                    }
                }
                case 7: {
                    DatabaseConnection db = (DatabaseConnection) obj;
                    SqlStatement st = db.prepare("SELECT COUNT(*) FROM outbox WHERE status = 'conflict'");
                    try {
                        return st.step() ? (int) st.getLong(0) : 0;
                    } finally {
                        st.close();
                    }
                }
                case 8: {
                    DatabaseConnection db = (DatabaseConnection) obj;
                    // Returns at most the twenty newest conflict rows, newest first by createdAt.
                    SqlStatement st = db.prepare("SELECT * FROM outbox WHERE status = 'conflict' ORDER BY createdAt DESC LIMIT 20");
                    try {
                        // Indexes are looked up by name before the first step, so a missing column
                        // throws before any row is read, and column order in SELECT * does not
                        // matter.
                        int clientRefIndex = DbUtils.getColumnIndexOrThrow(st, "clientRef");
                        int siteIdIndex = DbUtils.getColumnIndexOrThrow(st, "siteId");
                        int kindIndex = DbUtils.getColumnIndexOrThrow(st, "kind");
                        int dataIndex = DbUtils.getColumnIndexOrThrow(st, "data");
                        int shiftRefIndex = DbUtils.getColumnIndexOrThrow(st, "shiftRef");
                        int atIndex = DbUtils.getColumnIndexOrThrow(st, "at");
                        int byIndex = DbUtils.getColumnIndexOrThrow(st, "by");
                        int createdAtIndex = DbUtils.getColumnIndexOrThrow(st, "createdAt");
                        int statusIndex = DbUtils.getColumnIndexOrThrow(st, "status");
                        int attemptsIndex = DbUtils.getColumnIndexOrThrow(st, "attempts");
                        int nextAtIndex = DbUtils.getColumnIndexOrThrow(st, "nextAt");
                        int localNumberIndex = DbUtils.getColumnIndexOrThrow(st, "localNumber");
                        int serverIdIndex = DbUtils.getColumnIndexOrThrow(st, "serverId");
                        int messageIndex = DbUtils.getColumnIndexOrThrow(st, "message");
                        int doneAtIndex = DbUtils.getColumnIndexOrThrow(st, "doneAt");
                        int seqIndex = DbUtils.getColumnIndexOrThrow(st, "seq");
                        int serverSeenIndex = DbUtils.getColumnIndexOrThrow(st, "serverSeen");
                        ArrayList result = new ArrayList();
                        while (st.step()) {
                            // Arguments follow OutboxRow's constructor order; only attempts is
                            // narrowed to int.
                            result.add(new OutboxRow(st.getText(clientRefIndex), st.getText(siteIdIndex), st.getText(kindIndex), st.getText(dataIndex), st.getText(shiftRefIndex), st.getLong(atIndex), st.getText(byIndex), st.getLong(createdAtIndex), st.getText(statusIndex), (int) st.getLong(attemptsIndex), st.getLong(nextAtIndex), st.getText(localNumberIndex), st.getText(serverIdIndex), st.getText(messageIndex), st.getLong(doneAtIndex), st.getLong(seqIndex), st.getLong(serverSeenIndex)));
                        }
                        return result;
                    } finally {
                        st.close();
                    }
                }
                case 9: {
                    DatabaseConnection db = (DatabaseConnection) obj;
                    // MAX over an empty table is NULL, and COALESCE turns it into 0, so an empty
                    // outbox gives 0.
                    SqlStatement st = db.prepare("SELECT COALESCE(MAX(seq), 0) FROM outbox");
                    try {
                        return st.step() ? st.getLong(0) : 0L;
                    } finally {
                        st.close();
                    }
                }
                case 10: {
                    DatabaseConnection db = (DatabaseConnection) obj;
                    // Each site with at least one pending row appears once; no order is requested.
                    SqlStatement st = db.prepare("SELECT DISTINCT siteId FROM outbox WHERE status = 'pending'");
                    try {
                        ArrayList result = new ArrayList();
                        while (st.step()) {
                            result.add(st.getText(0));
                        }
                        return result;
                    } finally {
                        st.close();
                    }
                }
                case 11:
                    return null;
                case 12: {
                    OutboxRow r = (OutboxRow) obj;
                    // Extracts the row's seq, the column whose maximum case 9 reads.
                    return r.seq;
                }
                case 13: {
                    SqlStatement statement = (SqlStatement) obj;
                    // Advances a statement owned by the caller by one row without closing it; true
                    // means a row is now readable.
                    return Boolean.valueOf(statement.step());
                }
                default: {
                    // Reached for kind 14 and any other unlisted value; column 0 of each row is
                    // narrowed to int and collected into a set before DbUtils.markComplete gets
                    // it. The caller keeps ownership of the statement.
                    SqlStatement statement = (SqlStatement) obj;
                    MapKeySet set = new MapKeySet();
                    while (statement.step()) {
                        set.add((int) statement.getLong(0));
                    }
                    return DbUtils.markComplete(set);
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw keyword only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is, and
        // the RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
