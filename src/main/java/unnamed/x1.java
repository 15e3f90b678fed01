/*
 * State of a job that completed with the failure a.
 */
package unnamed;

public class x1 {
    public final Throwable a;

    public x1(Throwable a) {
        this.a = a;
    }
}
