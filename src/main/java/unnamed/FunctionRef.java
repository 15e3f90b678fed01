/*
 * Binding of a named function of the given owner class, with no bound receiver. Bit 1 of flags
 * marks a top-level function, which binds as serializable.
 */
package unnamed;

public abstract class FunctionRef extends AbstractBinding {
    public FunctionRef(int arity, Class owner, String name, String signature, int flags) {
        super(null, owner, name, signature, (flags & 1) == 1);
    }
}
