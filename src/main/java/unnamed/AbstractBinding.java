/*
 * Holds a target object with a type, a name and a signature string, plus a flag that chooses how
 * createDescriptor builds its Descriptor.
 */
package unnamed;

import java.io.Serializable;

public abstract class AbstractBinding implements Binding, Serializable {
    public final Object target;
    public final Class type;
    public final String name;
    public final String signature;
    public final boolean isSerializable;

    public Binding resolve() {
        ClassKeys.INSTANCE.getClass();
        return this;
    }

    /**
     * Serializable bindings get a new ClassBoundDescriptor around the type; the others take what
     * ClassKeys.forClass returns for it.
     */
    public final Descriptor createDescriptor() {
        if (this.isSerializable) {
            ClassKeys.INSTANCE.getClass();
            return new ClassBoundDescriptor(this.type);
        }
        return ClassKeys.forClass(this.type);
    }

    /**
     * Transient, so it is not written out with the binding and is null after deserialization.
     */
    public transient Binding cachedProxy;

    public AbstractBinding(Object target, Class type, String name, String signature, boolean isSerializable) {
        this.target = target;
        this.type = type;
        this.name = name;
        this.signature = signature;
        this.isSerializable = isSerializable;
    }
}
