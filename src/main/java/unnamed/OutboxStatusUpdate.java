/*
 * Updates one outbox row found by clientRef when run against a DatabaseConnection: kind 0 sets status
 * 'done' and writes message as serverId, kind 2 counts one more attempt and sets nextAt to doneAt,
 * any other kind sets status 'conflict' and writes message into the message column; kinds 0 and
 * 'conflict' record doneAt. Each returns Unit.INSTANCE.
 */
package unnamed;

public final class OutboxStatusUpdate implements Transform {
    public final byte kind;
    public final String message;
    public final long doneAt;
    public final String clientRef;

    public OutboxStatusUpdate(String message, long doneAt, String clientRef, byte kind) {
        this.kind = kind;
        this.message = message;
        this.doneAt = doneAt;
        this.clientRef = clientRef;
    }

    @Override
    public final Object apply(Object obj) {
        try {
            byte kind = this.kind;
            Unit result = Unit.INSTANCE;
            String clientRef = this.clientRef;
            long doneAt = this.doneAt;
            String message = this.message;
            DatabaseConnection it = (DatabaseConnection) obj;
            switch (kind) {
                case 0:
                    {
                        // Placeholders are 1-based: 1 is serverId, 2 doneAt, 3 clientRef; a
                        // clientRef with no row updates nothing and still returns normally.
                        SqlStatement st = it.compileStatement("UPDATE outbox SET status = 'done', serverId = ?, doneAt = ? WHERE clientRef = ?");
                        try {
                            st.bindText(1, message);
                            st.bindLong(2, doneAt);
                            st.bindText(3, clientRef);
                            st.step();
                            return result;
                        } finally {
                            st.close();
                        }
                    }
                case 2:
                    {
                        SqlStatement st = it.compileStatement("UPDATE outbox SET attempts = attempts + 1, nextAt = ? WHERE clientRef = ?");
                        try {
                            st.bindLong(1, doneAt);
                            st.bindText(2, clientRef);
                            st.step();
                            return result;
                        } finally {
                            st.close();
                        }
                    }
                default:
                    {
                        SqlStatement st2 = it.compileStatement("UPDATE outbox SET status = 'conflict', message = ?, doneAt = ? WHERE clientRef = ?");
                        try {
                            st2.bindText(1, message);
                            st2.bindLong(2, doneAt);
                            st2.bindText(3, clientRef);
                            st2.step();
                            return result;
                        } finally {
                            st2.close();
                        }
                    }
            }
        } catch (Throwable t) {
            // Any failure, checked or not, leaves unchanged rather than wrapped.
            throw rethrow(t);
        }
    }

    /**
     * Declared to return a value but always throws the given throwable itself.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
