package org.wellevia.util;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Helpers for placing windows and for reading fonts and colours written as text.
 */
public final class GuiHelper {

    private GuiHelper() {
    }

    /**
     * Returns r moved so that it is centred on parent; its size stays.
     */
    public static Rectangle setMiddle(Rectangle r, Rectangle parent) {
        r.x = parent.x + (parent.width - r.width) / 2;
        r.y = parent.y + (parent.height - r.height) / 2;
        return r;
    }

    /**
     * True for a font as FontHelper.encode writes it: family, style and size, e.g. "Serif-BOLD-12".
     */
    public static boolean isFont(String s) {
        return s != null && s.matches(".+-(PLAIN|BOLD|ITALIC|BOLDITALIC)-\\d+");
    }

    /**
     * True exactly when Color.decode accepts the text.
     */
    public static boolean isColor(String s) {
        if (s == null) {
            return false;
        }
        try {
            Color.decode(s);
            return true;
        } catch (NumberFormatException nfex) {
            return false;
        }
    }
}
