package org.wellevia.util;

/**
 * Turns bytes into hex text and back.
 */
public final class HexHelper {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexHelper() {
    }

    /**
     * Exactly two hex digits per byte: { 0x0F, 0x10 } gives "0F10".
     */
    public static String encode(byte[] b) {
        char[] c = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            c[2 * i] = DIGITS[(b[i] >> 4) & 0x0F];
            c[2 * i + 1] = DIGITS[b[i] & 0x0F];
        }
        return new String(c);
    }

    /**
     * Reads bytes from pairs of hex digits in either case; a last single digit is ignored.
     *
     * @throws NumberFormatException for a character that is no hex digit
     */
    public static byte[] decode(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi == -1 || lo == -1) {
                throw new NumberFormatException("Not a hex number: " + s);
            }
            b[i] = (byte) (hi << 4 | lo);
        }
        return b;
    }
}
