/*
 * A reference to a named member, such as a function reference.
 */
package unnamed;

public interface Binding {
}
