/*
 * Base of the small function objects: it keeps the number of arguments the function takes and
 * reports it as count.
 */
package unnamed;

public abstract class Continuation3 implements CountedItem {
    public final int arity;

    public Continuation3(int arity) {
        this.arity = arity;
    }

    @Override
    public int count() {
        return this.arity;
    }
}
