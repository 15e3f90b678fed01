/*
 * Makes its value on the first getValue through the given action and hands back that same value
 * afterwards.
 */
package unnamed;

public final class LazyHolder {
    public ClickAction initializer;
    public Object value;

    public LazyHolder(ClickAction initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object getValue() {
        if (this.initializer != null) {
            this.value = this.initializer.run();
            this.initializer = null;
        }
        return this.value;
    }
}
