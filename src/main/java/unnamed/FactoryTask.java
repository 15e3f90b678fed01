/*
 * Runs one of seven deferred actions on a single argument, chosen by kind, when a() is called.
 */
package unnamed;

import ir.obrario.panel.MainActivity;

public final class FactoryTask implements c6 {
    public final Object argument;

    public final byte kind;

    public FactoryTask(Object argument, byte kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final Object a() {
        byte b = this.kind;
        Object obj = this.argument;
        switch (b) {
            case 0:
                // Opens an in-memory connection through the ConnectionGuard open path, which skips
                // path resolution and file locking.
                return ((ConnectionGuard) obj).a(":memory:");
            case 1: {
                k5 factory = (k5) obj;
                f5 refHolder = new f5();
                // A fresh f5 holder with no reference yet is passed into the new j5 helper, and
                // write-ahead logging follows factory.e.
                refHolder.b = null;
                j5 helper = new j5(factory.a, factory.b, refHolder, factory.c);
                helper.setWriteAheadLoggingEnabled(factory.e);
                return helper;
            }
            case 2: {
                Database database = ((InvalidationTracker) obj).database;
                DatabaseWrapper connection = database.openHelper().wrapper;
                // True outside compatibility mode, or when the database is open.
                return !database.inCompatibilityMode() || connection != null && connection.isOpen();
            }
            case 3:
                return ((MainActivity) obj).webView;
            case 4: {
                wb task = (wb) obj;
                return task.a.a(task.b);
            }
            case 5:
                return ((InsertRecordCallable) obj).call();
            default:
                ((Runnable) obj).run();
                return Unit.INSTANCE;
        }
    }
}
