/*
 * Text helpers: searches from a start index (optionally ignoring case), trimming by
 * Character.isWhitespace rules, substrings around a delimiter, splitting on characters, and
 * taking or truncating to a length. replace substitutes every occurrence of one substring, plus
 * prefix, suffix and null-tolerant case-insensitive checks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {
    /** First index of part in text at or after start, or -1; a negative start counts as 0. */
    public static int indexOf(int start, CharSequence text, String part, boolean ignoreCase) {
        String s = text.toString();
        if (!ignoreCase) {
            return s.indexOf(part, start);
        }
        for (int i = Math.max(start, 0); i <= s.length() - part.length(); i++) {
            if (s.regionMatches(true, i, part, 0, part.length())) {
                return i;
            }
        }
        return -1;
    }

    /** First index of c in text at or after start, or -1; flags carries no further option. */
    public static int indexOf(CharSequence text, char c, int start, int flags) {
        return text.toString().indexOf(c, start);
    }

    public static int indexOfAny(CharSequence text, char[] chars, int start, boolean ignoreCase) {
        for (int i = Math.max(start, 0); i < text.length(); i++) {
            char c = text.charAt(i);
            for (char wanted : chars) {
                if (c == wanted || ignoreCase && Character.toLowerCase(c) == Character.toLowerCase(wanted)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int lastIndexOf(String text, char c) {
        return text.lastIndexOf(c);
    }

    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    /** Drops every trailing c, e.g. trimEnd("a/b//", '/') is "a/b". */
    public static String trimEnd(String text, char c) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == c) {
            end--;
        }
        return text.substring(0, end);
    }

    /** Pieces between the delimiters, e.g. "a=1&b=2" on '&' gives [a=1, b=2]; none gives [text]. */
    public static List<String> split(CharSequence text, char[] delimiters) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        while (true) {
            int at = indexOfAny(text, delimiters, start, false);
            if (at < 0) {
                pieces.add(text.subSequence(start, text.length()).toString());
                return pieces;
            }
            pieces.add(text.subSequence(start, at).toString());
            start = at + 1;
        }
    }

    /** The text before the first c, or all of it when there is none. */
    public static String substringBefore(String text, char c) {
        int at = text.indexOf(c);
        return at < 0 ? text : text.substring(0, at);
    }

    /** The text after the first c, or all of it when there is none. */
    public static String substringAfter(String text, char c) {
        int at = text.indexOf(c);
        return at < 0 ? text : text.substring(at + 1);
    }

    /** The text after the first delimiter, or all of it when there is none. */
    public static String substringAfter(String text, String delimiter) {
        return substringAfter(text, delimiter, text);
    }

    /** The text after the first delimiter, or missing when there is none. */
    public static String substringAfter(String text, String delimiter, String missing) {
        int at = text.indexOf(delimiter);
        return at < 0 ? missing : text.substring(at + delimiter.length());
    }

    /** The text after the last c, or all of it when there is none. */
    public static String substringAfterLast(String text, char c) {
        int at = text.lastIndexOf(c);
        return at < 0 ? text : text.substring(at + 1);
    }

    /** The first n characters, or all of a shorter text. */
    public static String take(int n, String text) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        return text.substring(0, Math.min(n, text.length()));
    }

    /** The last n characters, or all of a shorter text. */
    public static String takeLast(int n, String text) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        return text.substring(text.length() - Math.min(n, text.length()));
    }

    /** Puts four spaces before each line; a blank line shorter than that becomes the four spaces. */
    public static String prependIndent(String text) {
        String indent = "    ";
        StringBuilder sb = new StringBuilder();
        String[] lines = text.split("\r\n|\n|\r", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            String line = lines[i];
            if (isBlank(line)) {
                sb.append(line.length() < indent.length() ? indent : line);
            } else {
                sb.append(indent).append(line);
            }
        }
        return sb.toString();
    }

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

    public static boolean hasPrefix(String str, String prefix) {
        str.getClass();
        prefix.getClass();
        return str.startsWith(prefix);
    }

    public static boolean endsWith(String str, String suffix, boolean ignoreCase) {
        if (!ignoreCase) {
            return str.endsWith(suffix);
        }
        // Compares the trailing region ignoring case; if suffix is longer the offset is negative and
        // regionMatches returns false.
        return str.regionMatches(true, str.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static boolean nullSafeEqualsIgnoreCase(String str, String other) {
        if (str == null) {
            return other == null;
        }
        return str.equalsIgnoreCase(other);
    }
}
