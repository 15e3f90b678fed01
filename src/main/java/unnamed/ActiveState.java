/*
 * State of a job or continuation that is active and not yet completed.
 */
package unnamed;

public final class ActiveState {
    public static final ActiveState INSTANCE = new ActiveState();

    @Override
    public String toString() {
        return "Active";
    }
}
