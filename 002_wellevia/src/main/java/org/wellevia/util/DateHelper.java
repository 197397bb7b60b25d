package org.wellevia.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads dates typed in any of the usual forms of a locale.
 */
public final class DateHelper {

    private static final int[] STYLES = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };

    private DateHelper() {
    }

    /**
     * Tries the locale's date formats, then plain digits in the order of the locale's short
     * format: under Locale.GERMAN "24122020" and "241220" are the 24th of December 2020.
     * Parsing is strict, so "31.02.2020" is no date.
     *
     * @throws NumberFormatException when the text is no date
     */
    public static Date toDate(String txt, Locale locale) {
        if (txt != null) {
            txt = txt.trim();
            for (int i = 0; i < STYLES.length; i++) {
                Date d = parse(DateFormat.getDateInstance(STYLES[i], locale), txt);
                if (d != null) {
                    return d;
                }
            }
            if (txt.matches("\\d{6}|\\d{8}")) {
                String pattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
                pattern = pattern.replaceAll("[^dMy]", "").replaceAll("d+", "dd").replaceAll("M+", "MM")
                        .replaceAll("y+", txt.length() == 8 ? "yyyy" : "yy");
                Date d = parse(new SimpleDateFormat(pattern, locale), txt);
                if (d != null) {
                    return d;
                }
            }
        }
        throw new NumberFormatException("Not a date: " + txt);
    }

    /**
     * Null unless the whole text is a valid date of that format.
     */
    private static Date parse(DateFormat format, String txt) {
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = format.parse(txt, pos);
        return pos.getIndex() == txt.length() ? d : null;
    }
}
