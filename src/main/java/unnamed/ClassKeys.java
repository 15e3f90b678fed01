/*
 * Gives the descriptor that stands for a Java class, used as a key by class.
 */
package unnamed;

public final class ClassKeys {
    public static final ClassKeys INSTANCE = new ClassKeys();

    public static Descriptor forClass(Class type) {
        return new ClassBoundDescriptor(type);
    }
}
