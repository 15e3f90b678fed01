/*
 * Parses decimal strings into Integer or Long and returns null instead of throwing. Null comes
 * back for empty input, a lone sign, any non-digit, or a value out of range. Both methods take an
 * optional leading + or -, then gather digits as a negative total, checking it against a limit
 * before each multiply and subtract. Because Character.digit is used, decimal digits from other
 * scripts are accepted too.
 */
package unnamed;

public abstract class NumberParser extends AbstractParser {
    // Digits are accumulated as a negative number so the minimum value parses without overflow.
    public static Integer parseInt(String str) {
        int length = str.length();
        if (length != 0) {
            int result = 0;
            char first = str.charAt(0);
            // A positive result may reach only -Integer.MAX_VALUE before negation; only a leading
            // minus widens the limit to MIN_VALUE.
            int limit = -Integer.MAX_VALUE;
            int index;
            int negative;
            // Any first character below '0' must be a sign; a string that is only a sign returns
            // null.
            if (first < '0') {
                index = 1;
                if (length == 1) {
                    return null;
                }
                if (first == '+') {
                    negative = 0;
                } else if (first == '-') {
                    limit = Integer.MIN_VALUE;
                    negative = 1;
                } else {
                    return null;
                }
            } else {
                index = 0;
                negative = 0;
            }
            // A loose first threshold: the first time result drops below it, the threshold becomes
            // limit / 10, and dropping below that means the next multiply would overflow.
            int limitBeforeMul = -59652323;
            while (index < length) {
                int digit = Character.digit(str.charAt(index), 10);
                if (digit < 0) {
                    return null;
                }
                if (result < limitBeforeMul) {
                    if (limitBeforeMul != -59652323) {
                        return null;
                    }
                    limitBeforeMul = limit / 10;
                    if (result < limitBeforeMul) {
                        return null;
                    }
                }
                int scaled = result * 10;
                // For "2147483648", result is -214748364 after nine digits, so scaled is
                // -2147483640, which is below -2147483647 + 8 and gives null. For "-2147483648",
                // the bound is -2147483640, so the value parses.
                if (scaled < limit + digit) {
                    return null;
                }
                result = scaled - digit;
                index++;
            }
            // Negation is safe because the limit kept result at or above -Integer.MAX_VALUE for
            // unsigned and plus-signed input.
            if (negative != 0) {
                return Integer.valueOf(result);
            }
            return Integer.valueOf(-result);
        }
        return null;
    }

    // Same negative accumulation as parseInt, for long values.
    public static Long parseLong(String str) {
        int index = 0;
        int negative;
        int length = str.length();
        if (length != 0) {
            char first = str.charAt(0);
            // Same bounds as parseInt: -Long.MAX_VALUE unless a minus sign widens the limit to
            // Long.MIN_VALUE.
            long limit = -Long.MAX_VALUE;
            long result = 0;
            if (first < '0') {
                if (length == 1) {
                    return null;
                }
                if (first == '+') {
                    negative = 0;
                } else if (first == '-') {
                    limit = Long.MIN_VALUE;
                    negative = 1;
                } else {
                    return null;
                }
                // index is set after the sign checks; a lone sign or unknown symbol has already
                // returned null.
                index = 1;
            } else {
                negative = 0;
            }
            // Loose first threshold, replaced by limit / 10 on the first crossing, exactly as in
            // parseInt.
            long limitBeforeMul = -256204778801521550L;
            while (index < length) {
                int digit = Character.digit(str.charAt(index), 10);
                if (digit < 0) {
                    return null;
                }
                if (result < limitBeforeMul) {
                    if (limitBeforeMul != -256204778801521550L) {
                        return null;
                    }
                    limitBeforeMul = limit / 10;
                    if (result < limitBeforeMul) {
                        return null;
                    }
                }
                long scaled = result * 10;
                long digitValue = digit;
                // Equivalent to scaled - digitValue < limit, written so the subtraction itself
                // cannot overflow.
                if (scaled < limit + digitValue) {
                    return null;
                }
                result = scaled - digitValue;
                index++;
            }
            if (negative != 0) {
                return result;
            }
            // Cannot overflow, since result never fell below -Long.MAX_VALUE without a minus sign.
            return -result;
        }
        return null;
    }
}
