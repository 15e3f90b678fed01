/*
 * Runs one of seven deferred actions on a single argument, chosen by kind, when invoke() is called.
 */
package unnamed;

import ir.obrario.panel.MainActivity;

public final class FactoryTask implements NoArgFunction {
    public final Object argument;

    public final byte kind;

    public FactoryTask(Object argument, byte kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        byte b = this.kind;
        Object obj = this.argument;
        switch (b) {
            case 0:
                // Opens an in-memory connection through the ConnectionGuard open path, which skips
                // path resolution and file locking.
                return ((ConnectionGuard) obj).open(":memory:");
            case 1: {
                OpenHelperConfig factory = (OpenHelperConfig) obj;
                OpenConnectionHolder refHolder = new OpenConnectionHolder();
                // A fresh holder with no connection yet is passed into the new PlatformOpenHelper,
                // and write-ahead logging follows factory.writeAheadLogging.
                refHolder.connection = null;
                PlatformOpenHelper helper = new PlatformOpenHelper(factory.context, factory.name, refHolder, factory.delegate);
                helper.setWriteAheadLoggingEnabled(factory.writeAheadLogging);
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
                PendingConnection task = (PendingConnection) obj;
                return task.driver.open(task.name);
            }
            case 5:
                return ((InsertRecordCallable) obj).call();
            default:
                ((Runnable) obj).run();
                return Unit.INSTANCE;
        }
    }
}
