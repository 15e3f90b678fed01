/*
 * Descriptor that holds the class it describes.
 */
package unnamed;

public final class ClassBoundDescriptor implements Descriptor {
    public final Class type;

    public ClassBoundDescriptor(Class type) {
        this.type = type;
    }
}
