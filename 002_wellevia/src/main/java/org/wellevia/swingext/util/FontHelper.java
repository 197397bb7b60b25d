package org.wellevia.swingext.util;

import java.awt.Font;

/***
 * The font helper features methods that makes the work with
 * fonts easier.
 ****/
public final class FontHelper {

    /***
     * Encodes a Font object as a string.
     * @param f The font.
     * @return The encoded font.
     ****/
    public static String encode(Font f) {

        StringBuffer sb = new StringBuffer();

        sb.append(f.getFamily());
        sb.append("-");
        sb.append(getStyle(f.getStyle()));
        sb.append("-");
        // Integer point size, so any fractional size is dropped. A bold 12-point Serif font
        // encodes as "Serif-BOLD-12".
        sb.append(f.getSize());

        return sb.toString();
    }

    /***
     * Gets the name of the given style.
     * @param style The style identifier in the java.awt.Font object.
     * @return The name of the style.
     ****/
    public static String getStyle(int style) {
        switch (style) {
            case Font.BOLD:
                return "BOLD";
            // BOLD + ITALIC is the value of both style bits set.
            case Font.BOLD + Font.ITALIC:
                return "BOLDITALIC";
            case Font.ITALIC:
                return "ITALIC";
            // Every other value, including PLAIN, becomes "PLAIN".
            default:
                return "PLAIN";
        }
    }

}
