/*
 * String helpers: replace substitutes every occurrence of one substring, plus prefix, suffix and
 * null-tolerant case-insensitive checks.
 */
package unnamed;

public abstract class StringUtils2 extends NumberParser {
    /**
     * Copies the text between matches into a builder; e.g. replace("a-b-c", "-", "+") finds 1,
     * appends "a+", finds 3, appends "b+", finds none and appends the tail "c". With no match the
     * input itself is returned.
     */
    public static String replace(String str, String oldValue, String newValue) {
        str.getClass();
        int i = StringUtils.indexOf(0, str, oldValue, false);
        if (i < 0) {
            return str;
        }
        int length = oldValue.length();
        // step past an empty match so the search always advances
        int step = 1;
        if (length >= 1) {
            step = length;
        }
        // Capacity assumes one replacement; a negative sum can only come from int overflow.
        int length2 = (str.length() - length) + newValue.length();
        if (length2 < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(length2);
        int start = 0;
        while (true) {
            sb.append(str, start, i);
            sb.append(newValue);
            start = i + length;
            if (i < str.length()) {
                i = StringUtils.indexOf(i + step, str, oldValue, false);
                if (i > 0) {
                    continue;
                }
            }
            return sb.append(str, start, str.length()).toString();
        }
    }

    public static boolean hasPrefix(String str, String str2) {
        str.getClass();
        str2.getClass();
        return str.startsWith(str2);
    }

    public static boolean endsWith(String str, String str2, boolean z) {
        if (!z) {
            return str.endsWith(str2);
        }
        // Compares the trailing region ignoring case; if str2 is longer the offset is negative and
        // regionMatches returns false.
        return str.regionMatches(true, str.length() - str2.length(), str2, 0, str2.length());
    }

    public static boolean nullSafeEqualsIgnoreCase(String str, String str2) {
        if (str == null) {
            return str2 == null;
        }
        return str.equalsIgnoreCase(str2);
    }
}
