/*
 * Abstract closeable base, built on BaseLibrary, for database classes.
 */
package unnamed;

import java.io.Closeable;

public abstract class DatabaseBase extends BaseLibrary implements Closeable {
    static {
        // Makes sure the shared base instance is initialized.
        BaseLibrary.INSTANCE.getClass();
    }
}
