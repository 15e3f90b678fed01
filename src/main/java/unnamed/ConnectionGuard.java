/*
 * Guards opening database connections and tracks blocking, with two untyped fields whose meaning
 * depends on the constructor. With a DriverOpenState config and a delegate, open() resolves the path and
 * serialises opens under a ReentrantLock. It may also hold a file lock while it initialises or
 * configures the new connection. With a path, lockFile takes an exclusive lock on "<path>.lck".
 * With the counter form, acquire and release keep a balanced block count that a closed flag can
 * refuse. checkConstraintViolation rethrows an SQLException unless its message matches one of
 * three checks.
 */
package unnamed;

import android.database.SQLException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The two fields take a different role per constructor: a delegate driver with its configuration,
 * a lock file path with its channel, or a block counter with a closed flag.
 */
public final class ConnectionGuard implements ConnectionDriver {
    public Object lockChannel;
    public final Object lockPath;

    public ConnectionGuard(GuardSettings config) {
        this.lockPath = new AtomicInteger(0);
        this.lockChannel = new AtomicBoolean(false);
    }

    public ConnectionGuard(Object first, Object second) {
        this.lockPath = first;
        this.lockChannel = second;
    }

    public ConnectionGuard(DriverOpenState config, ConnectionDriver delegate) {
        this.lockChannel = config;
        this.lockPath = delegate;
    }

    public ConnectionGuard(String path) {
        this.lockPath = path.concat(".lck");
    }

    /**
     * Rethrows when the message is null, or when all three StringUtils.indexOf checks give a
     * negative result; it returns normally only when the text check for "unique" or one of the two
     * code strings matches.
     */
    public static void checkConstraintViolation(SQLException exception) {
        String message = exception.getMessage();
        if (message == null) {
            throw exception;
        }
        if (StringUtils.indexOf(0, message, "unique", true) < 0 && StringUtils.indexOf(0, message, "2067", false) < 0 && StringUtils.indexOf(0, message, "1555", false) < 0) {
            throw exception;
        }
    }

    @Override
    public DriverConnection open(String name) {
        try {
            DriverOpenState config = (DriverOpenState) this.lockChannel;
            // ":memory:" is kept as given, and any other name becomes an absolute path under the
            // app's database directory.
            if (!name.equals(":memory:")) {
                name = config.builder.context.getDatabasePath(name).getAbsolutePath();
            }
            // A file lock is requested only for an on-disk database when neither DriverOpenState flag initialized
            // nor initializing is set.
            OpenLocks lockHolder = new OpenLocks(name, !config.initialized && !config.initializing && !name.equals(":memory:"));
            ReentrantLock lock = lockHolder.threadLock;
            // The in-process lock is taken before the file lock and released in the finally block
            // after it, so the file lock never outlives it.
            lock.lock();
            try {
                ConnectionGuard fileLock = lockHolder.fileLock;
                if (fileLock != null) {
                    try {
                        fileLock.lockFile();
                    } catch (Throwable e) {
                        throw new IllegalStateException("Unable to open database '" + name
                                + "'. Was a proper path / name used in Room's database builder?", e);
                    }
                }
                DriverConnection connection;
                try {
                    // Flag initializing is true only while config.onFirstOpen(connection) runs below, so reaching this
                    // open during that call fails instead of recursing.
                    if (config.initializing) {
                        throw new IllegalStateException("Recursive database initialization detected. Did you try to use the database instance during initialization? Maybe in one of the callbacks?");
                    }
                    connection = ((ConnectionDriver) this.lockPath).open(name);
                    if (!config.initialized) {
                        try {
                            // The flag is reset in finally, so a failed initialisation does not
                            // leave later opens rejected.
                            config.initializing = true;
                            config.onFirstOpen(connection);
                        } finally {
                            config.initializing = false;
                        }
                    } else {
                        DriverOpenState.setBusyTimeout(connection);
                        // After setBusyTimeout, synchronous is set to NORMAL in write-ahead logging mode
                        // and to FULL otherwise, then the open hook runs on the connection.
                        if (config.builder.journalMode == JournalMode.WRITE_AHEAD_LOGGING) {
                            ConnectionSql.execSql(connection, "PRAGMA synchronous = NORMAL");
                        } else {
                            ConnectionSql.execSql(connection, "PRAGMA synchronous = FULL");
                        }
                        config.openHelper.onOpen((DatabaseConnection) connection);
                    }
                } catch (Throwable e) {
                    // On failure the file lock's channel is closed and cleared before the error is
                    // rethrown, so a later attempt can lock again.
                    if (fileLock != null) {
                        FileChannel channel = (FileChannel) fileLock.lockChannel;
                        if (channel != null) {
                            try {
                                channel.close();
                            } finally {
                                fileLock.lockChannel = null;
                            }
                        }
                    }
                    throw e;
                }
                // The file lock is dropped as soon as opening succeeds, so it covers only the open
                // and setup steps, not the connection's life.
                if (fileLock != null) {
                    FileChannel channel = (FileChannel) fileLock.lockChannel;
                    if (channel != null) {
                        try {
                            channel.close();
                        } finally {
                            fileLock.lockChannel = null;
                        }
                    }
                }
                return connection;
            } finally {
                lock.unlock();
            }
        } catch (Throwable thrown) {
            // sneakyThrow passes checked exceptions through unchanged even though open() declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Upsert form: inserts entity with the insert adapter, and on a uniqueness violation updates
     * the stored row with the update adapter instead.
     */
    public void upsert(DatabaseConnection connection, Object entity) {
        try {
            ((RowInsertionAdapter) this.lockPath).insert(connection, entity);
        } catch (SQLException e) {
            checkConstraintViolation(e);
            ((UpdateStatement) this.lockChannel).update(connection, entity);
        }
    }

    /**
     * Refuses with false once the closed flag is set, and otherwise raises the block count; the
     * check and the increment share one monitor.
     */
    public boolean acquire() {
        synchronized (this) {
            if (((AtomicBoolean) this.lockChannel).get()) {
                return false;
            }
            ((AtomicInteger) this.lockPath).incrementAndGet();
            return true;
        }
    }

    @Override
    public boolean isBlocking() {
        return ((ConnectionDriver) this.lockPath).isBlocking();
    }

    /**
     * Does nothing while a channel is held. Otherwise it creates missing parent directories, opens
     * the lock file for writing and waits in lock() until the exclusive lock is granted.
     */
    public void lockFile() throws IOException {
        String path = (String) this.lockPath;
        if (this.lockChannel == null) {
            try {
                File file = new File(path);
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                FileChannel channel = new FileOutputStream(file).getChannel();
                this.lockChannel = channel;
                if (channel != null) {
                    channel.lock();
                }
            } catch (Throwable e) {
                // On any failure the partly opened channel is closed and cleared, and the cause is
                // wrapped in an IllegalStateException naming the path.
                FileChannel fileChannel = (FileChannel) this.lockChannel;
                if (fileChannel != null) {
                    fileChannel.close();
                }
                this.lockChannel = null;
                throw new IllegalStateException("Unable to lock file: '" + path + "'.", e);
            }
        }
    }

    /**
     * Lowers the block count and throws once it goes below zero, which happens when release runs
     * more often than a successful acquire.
     */
    public void release() {
        synchronized (this) {
            ((AtomicInteger) this.lockPath).decrementAndGet();
            if (((AtomicInteger) this.lockPath).get() < 0) {
                throw new IllegalStateException("Unbalanced call to unblock() detected.");
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
