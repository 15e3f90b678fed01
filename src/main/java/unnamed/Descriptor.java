/*
 * Describes a class for a binding.
 */
package unnamed;

public interface Descriptor {
}
