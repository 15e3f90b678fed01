/*
 * Settings of an open helper made on first use: the context, the file name (null keeps it in
 * memory), the schema delegate and whether write-ahead logging is on.
 */
package unnamed;

import android.content.Context;

public final class OpenHelperConfig {
    public Context context;
    public String name;
    public OfflineDatabaseDelegate delegate;
    public boolean writeAheadLogging;
}
