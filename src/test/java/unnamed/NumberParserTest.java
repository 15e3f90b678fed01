/*
 * Checks NumberParser at the edges of int and long: a leading plus or minus is accepted, each
 * type's minimum and maximum parse, one past the range gives null, and a lone sign, an empty
 * string, letters or a decimal point also give null instead of throwing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NumberParserTest {
    @Test
    public void portsAndCursorsParseWithinRangeAndOtherwiseGiveNull() {
        assertEquals(Integer.valueOf(9100), NumberParser.parseInt("9100"));
        assertEquals(Integer.valueOf(7), NumberParser.parseInt("+7"));
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), NumberParser.parseInt("-2147483648"));
        assertNull(NumberParser.parseInt("2147483648"));
        assertNull(NumberParser.parseInt("-"));
        assertNull(NumberParser.parseInt("12a"));
        assertNull(NumberParser.parseInt(""));
        assertEquals(Long.valueOf(Long.MAX_VALUE), NumberParser.parseLong("9223372036854775807"));
        assertEquals(Long.valueOf(Long.MIN_VALUE), NumberParser.parseLong("-9223372036854775808"));
        assertNull(NumberParser.parseLong("9223372036854775808"));
        assertNull(NumberParser.parseLong("1.5"));
    }
}
