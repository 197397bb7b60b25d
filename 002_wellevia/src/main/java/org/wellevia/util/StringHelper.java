package org.wellevia.util;

/**
 * Small string helpers shared by the masks, the dialogs and the hex editor.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * True for null, for "" and for text of blanks only.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Puts pad in front of s until it is length characters long; a longer s is never cut.
     * "300", "0", 5 gives "00300".
     */
    public static String leftPad(String s, String pad, int length) {
        StringBuffer sb = new StringBuffer(s);
        while (sb.length() < length) {
            sb.insert(0, pad);
        }
        return sb.toString();
    }

    /**
     * Keeps the letters and digits only, so "1.234,56" gives "123456" and "123-45" gives "12345".
     */
    public static String baseOnly(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetterOrDigit(s.charAt(i))) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }
}
