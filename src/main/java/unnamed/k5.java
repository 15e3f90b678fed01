/*
 * Settings of an open helper made on first use: the context a, the file name b (null keeps it in
 * memory), the schema delegate c and whether write-ahead logging is on (e).
 */
package unnamed;

import android.content.Context;

public final class k5 {
    public Context a;
    public String b;
    public OfflineDatabaseDelegate c;
    public boolean e;
}
