/*
 * One step of a field-by-field hash: adds the field's hash (0 for null) to the sum so far and
 * multiplies by the factor, e.g. combine("a", 31, 31) is (31 + 97) * 31.
 */
package unnamed;

public final class HashUtil {
    public static int combine(Object field, int sum, int factor) {
        return (sum + (field == null ? 0 : field.hashCode())) * factor;
    }
}
