/*
 * Base of the static collection conversions.
 */
package unnamed;

public abstract class ConversionBase {
}
