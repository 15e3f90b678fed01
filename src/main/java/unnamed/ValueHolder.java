/*
 * A mutable box that listeners created together share, so one can hand a value to another.
 */
package unnamed;

public final class ValueHolder {
    public Object value;
}
