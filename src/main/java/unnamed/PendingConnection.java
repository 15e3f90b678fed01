/*
 * A connection to open later: the driver and the name it opens.
 */
package unnamed;

public final class PendingConnection {
    public ConnectionDriver driver;
    public String name;
}
