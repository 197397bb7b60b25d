/*
 * Checks MaskedField input through the field's own InputVerifier for text masks, locale numbers,
 * times and dates, and checks CalculateParser and CalculateValidator. refused expects a refusal
 * and returns the validator's message.
 */
package org.wellevia.swingext.mask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Masked fields of each type, calculations and the messages of refused input.
 */
class MasksTest {

    /** Types text into the field, as leaving it does, and returns what the field then shows. */
    private static String enter(MaskedField f, String text) {
        f.setText(text);
        assertTrue(f.getInputVerifier().verify(f), text);
        return f.getText();
    }

    private static String refused(MaskedField f, String text) {
        f.setText(text);
        assertFalse(f.getInputVerifier().verify(f), text);
        return ((InputValidator) f.getInputVerifier()).getLocalizedMessage();
    }

    @Test
    void textFieldsFitTheirMask() {
        MaskedField f = new MaskedField("999-99", MaskedField.TEXT);
        // The five digits fill the "9" places around the literal dash. getString returns them
        // without the dash, and seven or three digits are refused.
        assertEquals("123-45", enter(f, "12345"));
        assertEquals("12345", f.getString());
        assertEquals("Value doesn't comply with mask", refused(f, "1234567"));
        assertEquals("Value doesn't comply with mask", refused(f, "123"));
        MaskedField right = new MaskedField(">999-99", MaskedField.TEXT);
        // ">" fills from the right, padding "123" with blanks; entering the shown text again gives
        // the same text.
        assertEquals("  1-23", enter(right, "123"));
        assertEquals("  1-23", enter(right, right.getText()));
    }

    @Test
    void numberFieldsUseTheSeparatorsOfTheirOwnLocale() {
        MaskedField english = new MaskedField(new NumberValidator("##,##9.99", Locale.ENGLISH));
        MaskedField german = new MaskedField(new NumberValidator("##.##9,99", Locale.GERMAN));
        MaskedField time = new MaskedField("99:99", MaskedField.TIME);
        // Each validator uses the separators of its own locale. "5-" with a trailing minus becomes
        // "-5.00", and "930" is padded to "09:30".
        assertEquals("1.234,50", enter(german, "1234,5"));
        assertEquals("-1.234,50", enter(german, "-1.234,5"));
        assertEquals("1,234.50", enter(english, "1234.5"));
        assertEquals("-5.00", enter(english, "5-"));
        assertEquals("09:30", enter(time, "930"));
        assertEquals("Not a valid number", refused(german, "12x"));
        assertEquals("Not a valid time", refused(time, "2561"));
    }

    @Test
    void dateFieldsReadOtherFormsOfTheirLocaleStrictly() {
        MaskedField german = new MaskedField(new DateValidator(Locale.GERMAN, "dd.MM.yyyy"));
        assertEquals("24.12.2024", enter(german, "24.12.2024"));
        // Digits without dots are read as well, but strictly, so 31 February is refused; a US
        // medium date is shown in the field's pattern.
        assertEquals("24.12.2024", enter(german, "24122024"));
        assertEquals("Not a valid date", refused(german, "31.02.2024"));
        MaskedField english = new MaskedField(new DateValidator(Locale.US, "dd.MM.yyyy"));
        assertEquals("24.12.2024", enter(english, "Dec 24, 2024"));
    }

    @Test
    void calculationsGoLeftToRightWithBrackets() throws Exception {
        CalculateParser parser = new CalculateParser();
        // Operators have no precedence and apply left to right, so "2+3*4" is (2+3)*4 = 20.
        // Brackets go first, so (1+2)*(3+4)+1 = 3*7+1 = 22.
        String[][] cases = { { "1+2+3", "6.0" }, { "2+3*4", "20.0" }, { "-5+3", "-2.0" }, { "5*0+1", "1.0" },
                { "(1+2)*(3+4)+1", "22.0" }, { "10-2-3", "5.0" }, { "42", "42.0" } };
        for (String[] c : cases)
            assertEquals(c[1], parser.parse(c[0]), c[0]);
        // Division by zero, a sign after an operator, a bracket right after a number, an unclosed
        // bracket and empty text are all refused.
        for (String bad : new String[] { "1/0", "2+-3", "2(3)", "(1+2", "" })
            assertThrows(ParseException.class, () -> parser.parse(bad), bad);

        JTextField field = new JTextField("2*(3+4)");
        // The validator replaces the formula in the field with its result.
        assertTrue(new CalculateValidator().verify(field));
        assertEquals("14.0", field.getText());
    }
}
