/*
 * Checks HexString's conversion between bytes and hex text in both directions and validHex's
 * acceptance rules.
 */
package com.talribex.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HexStringTest {

    /**
     * Includes 0xff and 0x00 beside smaller values, so bytes above 0x7f and leading zero digits
     * are both exercised.
     */
    private static final byte[] BYTES = {0x0a, (byte) 0xff, 0x00, 0x7f};

    @Test
    void bytesToHexAndBack() {
        assertEquals("0aff007f", HexString.bufferToHex(BYTES));
        // Offset 1 and length 2 take ff and 00; with both flags true the text is upper case with a
        // space between bytes.
        assertEquals("FF 00", HexString.bufferToHex(BYTES, 1, 2, true, true));
        // Parsing accepts mixed-case digits.
        assertArrayEquals(BYTES, HexString.hexToBuffer("0AfF007F"));
        assertThrows(IllegalArgumentException.class, () -> HexString.hexToBuffer("0g"));
        // An odd number of digits is refused, as is a non-hex digit above.
        assertThrows(IllegalArgumentException.class, () -> HexString.hexToBuffer("abc"));
    }

    @Test
    void validHexNeedsWholeBytesWithoutWhitespace() {
        assertTrue(HexString.validHex("0aFF"));
        // Empty text and text with whitespace both fail, as does an odd digit count.
        assertFalse(HexString.validHex(""));
        assertFalse(HexString.validHex("abc"));
        assertFalse(HexString.validHex("0a ff"));
        assertFalse(HexString.validHex("zz"));
    }
}
