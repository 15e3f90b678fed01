/*
 * Adds no members of its own to BaseInterface.
 */
package unnamed;

public interface CoreInterface extends BaseInterface {}
