package com.talribex.common;

/**
 * Converts between byte arrays and hex text, two digits per byte.
 */
public class HexString {

    private static final char[] LOWER_DIGITS = "0123456789abcdef".toCharArray();
    private static final char[] UPPER_DIGITS = "0123456789ABCDEF".toCharArray();

    private HexString() {
    }

    /**
     * Lower case digits without separators, e.g. bytes 0x0A 0xFF give "0aff". A null buffer gives
     * an empty string.
     */
    public static String bufferToHex(byte[] buffer) {
        if (null == buffer) {
            return "";
        }
        return bufferToHex(buffer, 0, buffer.length, false, false);
    }

    public static String bufferToHex(byte[] buffer, int offset, int length, boolean upperCase) {
        return bufferToHex(buffer, offset, length, upperCase, false);
    }

    /**
     * With showSpaces a single space separates the byte pairs, with none leading or trailing.
     */
    public static String bufferToHex(byte[] buffer, int offset, int length, boolean upperCase, boolean showSpaces) {
        // Two characters per byte, three with spaces, e.g. 4 bytes reserve 8 or 12.
        StringBuilder ret = new StringBuilder(length * (showSpaces ? 3 : 2));
        for (int i = offset; i < offset + length; i++) {
            // Comparing with offset rather than 0 keeps a leading space out when offset is above
            // zero.
            if (showSpaces && i > offset) {
                ret.append(' ');
            }
            appendHexPair(buffer[i], ret, upperCase);
        }
        return ret.toString();
    }

    public static void appendHexPair(byte b, StringBuilder buffer, boolean upperCase) {
        char[] digits = upperCase ? UPPER_DIGITS : LOWER_DIGITS;
        // The mask is needed because the byte is sign-extended. For 0xFF, b >> 4 is -1, and
        // masking gives 15, the digit f.
        buffer.append(digits[(b >> 4) & 0x0F]).append(digits[b & 0x0F]);
    }

    /**
     * Reads hex digits in either case. Throws IllegalArgumentException for an odd number of digits
     * or a character that is not a hex digit.
     */
    public static byte[] hexToBuffer(String hex) {
        // An empty string gives an empty array, which validHex would reject. Null throws
        // NullPointerException.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string has an odd number of digits: " + hex);
        }
        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            // Character.digit accepts both cases and returns -1 for anything that is not a hex
            // digit.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Invalid hex digits at position " + (2 * i) + ": " + hex);
            }
            // E.g. "a5" gives (10 << 4) | 5 = 165, stored as the byte -91.
            ret[i] = (byte) ((high << 4) | low);
        }
        return ret;
    }

    /**
     * True when the text is a non-empty, even number of hex digits in either case. Whitespace is not
     * accepted; callers that allow it strip it first.
     */
    public static boolean validHex(String hex) {
        // The + needs at least one digit, so the empty string is not valid.
        return null != hex && hex.length() % 2 == 0 && hex.matches("[0-9a-fA-F]+");
    }
}
