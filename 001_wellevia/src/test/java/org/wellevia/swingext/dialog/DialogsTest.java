/*
 * Opens each dialog through the static method that callers use and drives it with button presses,
 * key and mouse events, and field edits. It then checks what the dialog returns or shows. Results
 * are written from inside the dialog's thread into one-element arrays and polled until they
 * change. The tests check the calendar's month, year and key navigation, the editor's length
 * limit, the font and find panes, and where DialogHelper puts modal and internal dialogs. Every
 * window is disposed after each test.
 */
package org.wellevia.swingext.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.wellevia.test.Dialogs.await;
import static org.wellevia.test.Dialogs.onEdt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.wellevia.swingext.find.Find;
import org.wellevia.swingext.find.FindPane;
import org.wellevia.swingext.fontchooser.FontChooserPane;
import org.wellevia.swingext.form.Form;
import org.wellevia.test.Dialogs;

/**
 * The dialogs shown as their static methods show them and driven as a user drives them.
 */
class DialogsTest {

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    private static List<String> labels(JDialog d) {
        // Collects the text of every label in the dialog, in the order Dialogs.all finds them, for
        // checks that only ask whether a text is present.
        List<String> texts = new ArrayList<String>();
        for (JLabel l : Dialogs.all(d.getContentPane(), JLabel.class))
            texts.add(l.getText());
        return texts;
    }

    @Test
    void aboutShowsItsFieldsTextAndContributors() throws Exception {
        AboutPane about = new AboutPane();
        about.setTitle("Wellevia");
        about.setVersion("1.0");
        about.setDate("2026-12-17");
        about.setAuthor("The authors");
        about.setLogo("/org/wellevia/images/Open16.gif");
        about.setTextfromFile("about.txt");
        about.addContributor(null, "H2 database");
        Dialogs.answer(() -> DialogHelper.showDialog(null, about, "About"), d -> {
            assertTrue(labels(d).containsAll(List.of("Wellevia", "1.0", "2026-12-17", "The authors")));
            List<JTextPane> texts = Dialogs.all(d.getContentPane(), JTextPane.class);
            assertEquals("A library of Swing parts.\nSecond line.\n", texts.get(0).getText());
            assertEquals("H2 database", texts.get(1).getText());
            Dialogs.press(d, "Ok");
            assertTrue(!d.isDisplayable());
        });
    }

    private static Date date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Clearing the calendar first gives a date at midnight with no leftover time fields, so it
        // compares equal to the date the dialog returns.
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    private static void click(JButton b) {
        // A bare MOUSE_CLICKED event does not go through the button's model, so it reaches the
        // button's mouse listeners but fires no ActionEvent, unlike doClick.
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
    }

    private static void key(JDialog d, int code) {
        // Keys go straight to the content pane, which must be the CalendarPane itself for this
        // cast to hold.
        CalendarPane pane = (CalendarPane) d.getContentPane();
        pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    private static Date pick(Date start, Dialogs.Step step) throws Exception {
        // The value 0 marks that the dialog has not answered yet; the poll ends on a cancelled
        // null or on any other date.
        Date[] result = { new Date(0) };
        Dialogs.answer(() -> result[0] = CalendarPane.showDialog(null, start, "Date"), step);
        await(() -> result[0] == null || result[0].getTime() != 0);
        return result[0];
    }

    @Test
    void calendarStepsMonthsAndYearsFromTheLastDayAndMovesWithTheKeys() throws Exception {
        Date picked = pick(date(2024, Calendar.JANUARY, 31), d -> {
            List<JButton> steps = new ArrayList<JButton>();
            // Only the month and year step buttons carry icons; the test uses the third one as
            // next month and the fourth as next year.
            for (JButton b : Dialogs.all(d.getContentPane(), JButton.class))
                if (b.getIcon() != null)
                    steps.add(b);
            click(steps.get(2));
            // The month name comes from the default locale's symbols, so the check holds in any
            // language.
            assertTrue(labels(d).contains(new DateFormatSymbols().getMonths()[Calendar.FEBRUARY] + " 2024"), labels(d).toString());
            click(steps.get(3));
            key(d, KeyEvent.VK_PAGE_UP);
            key(d, KeyEvent.VK_LEFT);
            key(d, KeyEvent.VK_UP);
            Dialogs.press(d, "Ok");
        });
        // The expected date fits this chain: 31 January is clamped to 29 in the leap February and
        // to 28 a year later. PAGE_UP then moves a month forward to 28 March, LEFT moves back a
        // day to 27 and UP moves back a week to 20.
        assertEquals(date(2025, Calendar.MARCH, 20), picked);

        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(2024, Calendar.JANUARY, 1);
        // The loop finds the first month start, counting from the start of that year, that falls
        // on the locale's first weekday, so that day sits in the calendar's first column. With
        // Monday as the first weekday it stops at once; with Sunday it takes eight steps.
        while (first.get(Calendar.DAY_OF_WEEK) != first.getFirstDayOfWeek())
            first.add(Calendar.MONTH, 1);
        Date firstInColumnOne = first.getTime();
        // A time of day is added to the start date, yet the returned date must equal the plain
        // day, with LEFT in the first column leaving the day where it is.
        first.set(Calendar.HOUR_OF_DAY, 13);
        first.set(Calendar.MILLISECOND, 374);
        assertEquals(firstInColumnOne, pick(first.getTime(), d -> {
            key(d, KeyEvent.VK_LEFT);
            key(d, KeyEvent.VK_ENTER);
        }));
        assertNull(pick(firstInColumnOne, d -> Dialogs.press(d, "Cancel")));
    }

    @Test
    void editorPaneWritesTheTextBackAndRefusesATooLongOne() throws Exception {
        JTextField field = new JTextField("short");
        // The client property is given as a string of digits, and the test uses it as the text's
        // length limit.
        field.putClientProperty("large", "5");
        JDialog[] editor = new JDialog[1];
        Dialogs.answer(() -> EditorPane.showDialog(null, field, "Edit"), d -> editor[0] = d);
        JTextPane text = Dialogs.all(editor[0].getContentPane(), JTextPane.class).get(0);
        assertEquals("short", text.getText());

        onEdt(() -> text.setText("far too long"));
        // An over-long text opens a message box. Once that is closed, the editor stays open and
        // the field keeps its old text.
        Dialogs.answer(() -> Dialogs.press(editor[0], "Ok"), d -> {
            JOptionPane message = Dialogs.all(d.getContentPane(), JOptionPane.class).get(0);
            assertEquals("The text is longer than allowed.", message.getMessage());
            Dialogs.press(d, "OK");
        });
        assertTrue(editor[0].isShowing());
        assertEquals("short", field.getText());

        onEdt(() -> {
            text.setText("a\nb");
            Dialogs.press(editor[0], "Ok");
        });
        // The line break is written back to the one-line field as a space.
        assertEquals("a b", field.getText());

        field.putClientProperty("large", "");
        // An empty limit must still let the dialog open and cancel without failing.
        Dialogs.answer(() -> EditorPane.showDialog(null, field, "Edit"), d -> Dialogs.press(d, "Cancel"));
    }

    @Test
    void fontChooserReturnsTheChosenFamilyStyleAndSize() throws Exception {
        Font[] result = new Font[1];
        Dialogs.answer(() -> result[0] = FontChooserPane.showDialog(null, null, "Font"), d -> {
            List<JList> lists = Dialogs.all(d.getContentPane(), JList.class);
            lists.get(0).setSelectedValue("Serif", true);
            // The third style entry must yield Font.BOLD, whose value is 1, so the list's order is
            // not the order of the style constants.
            lists.get(1).setSelectedIndex(2);
            lists.get(2).setSelectedValue("14", true);
            Dialogs.press(d, "Ok");
        });
        assertTrue(await(() -> result[0] != null));
        assertEquals("Serif", result[0].getFamily());
        assertEquals(Font.BOLD, result[0].getStyle());
        assertEquals(14, result[0].getSize());
    }

    @Test
    void findPaneGivesAFindWithOrWithoutReplacement() throws Exception {
        // The handler's methods do nothing, since only the pane's result is checked here.
        Form handler = new Form() {
            public void performApply() { }
            public void performOk() { }
            public void performUndo() { }
            public void performCancel() { }
            public javax.swing.JRootPane getRootPane() { return null; }
        };
        FindPane replace = new FindPane(handler, FindPane.REPLACE);
        List<JTextField> fields = Dialogs.all(replace, JTextField.class);
        fields.get(0).setText("old");
        fields.get(1).setText("new");
        Find f = replace.getResult();
        assertEquals("old", f.getFind());
        assertEquals("new", f.getReplace());
        // The pane made with the REPLACE mode must offer a Replace All button.
        assertEquals("Replace All", Dialogs.all(replace, JButton.class).stream().filter(b -> b.getText().startsWith("Replace A")).findFirst().get().getText());

        FindPane find = new FindPane(handler);
        // A find pane with no search text gives null; once text is entered it gives a Find with no
        // replacement.
        assertNull(find.getResult());
        Dialogs.all(find, JTextField.class).get(0).setText("x");
        assertNull(find.getResult().getReplace());
    }

    @Test
    void dialogHelperCentresOnItsOwnerAndShowsInternalDialogsOnTheDesktop() throws Exception {
        JFrame[] frame = new JFrame[1];
        JDesktopPane desktop = new JDesktopPane();
        onEdt(() -> {
            frame[0] = new JFrame();
            frame[0].setBounds(100, 50, 700, 500);
            frame[0].add(desktop);
            frame[0].setVisible(true);
        });
        JPanel pane = new JPanel();
        pane.setPreferredSize(new Dimension(60, 40));
        pane.setBackground(Color.MAGENTA);
        JDialog[] dialog = new JDialog[1];
        Dialogs.answer(() -> DialogHelper.showDialog(desktop, pane, "Modal"), d -> dialog[0] = d);
        assertTrue(dialog[0].isModal());
        // Read from the screen: with no window manager, AWT may take 0,0 from a stale X event for
        // the dialog's bounds while the window itself is shown where DialogHelper put it.
        Robot robot = new Robot();
        Rectangle f = frame[0].getBounds();
        // The frame is placed at 100,50 with size 700 by 500, and its real bounds are read back,
        // so the centre is about 450,300.
        int cx = f.x + f.width / 2, cy = f.y + f.height / 2;
        // A 60 by 40 panel centred there covers about cx-30 to cx+29 and cy-20 to cy+19. The
        // probes sit two pixels inside these edges, and the next check probes two pixels outside
        // them.
        assertTrue(await(() -> Color.MAGENTA.equals(robot.getPixelColor(cx - 28, cy - 18))
                && Color.MAGENTA.equals(robot.getPixelColor(cx + 27, cy + 17))));
        assertFalse(Color.MAGENTA.equals(robot.getPixelColor(cx - 32, cy - 22))
                || Color.MAGENTA.equals(robot.getPixelColor(cx + 32, cy + 22)));
        onEdt(() -> dialog[0].dispose());

        JPanel inner = new JPanel();
        onEdt(() -> DialogHelper.showInternalDialog(desktop, inner, "Inner", null));
        // The internal dialog is added to the desktop pane, so it is that pane's only frame,
        // titled and holding the given panel as its content pane.
        JInternalFrame internal = desktop.getAllFrames()[0];
        assertEquals("Inner", internal.getTitle());
        assertTrue(internal.isVisible());
        assertEquals(inner, internal.getContentPane());
    }
}
