/*
 * Base of the static text parsers.
 */
package unnamed;

public abstract class AbstractParser {
}
