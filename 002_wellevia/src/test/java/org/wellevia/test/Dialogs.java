package org.wellevia.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Drives a modal dialog that a Swing action opens, as a user would: the action runs on the event
 * thread, the test fills the dialog there and presses one of its buttons.
 */
public final class Dialogs {

    private Dialogs() {
    }

    public interface Step {
        void run(JDialog dialog) throws Exception;
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs open on the event thread, waits for the new dialog it shows, then runs step on it. */
    public static void answer(Runnable open, Step step) throws Exception {
        List<Window> before = new ArrayList<Window>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                before.add(w);
        SwingUtilities.invokeLater(open);
        long until = System.currentTimeMillis() + 5000;
        JDialog dialog = null;
        while (dialog == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !before.contains(w))
                    dialog = (JDialog) w;
        }
        if (dialog == null)
            throw new AssertionError("no dialog was shown");
        final JDialog d = dialog;
        final Exception[] failed = new Exception[1];
        onEdt(() -> {
            try {
                step.run(d);
            } catch (Exception ex) {
                failed[0] = ex;
            }
        });
        if (failed[0] != null)
            throw failed[0];
        onEdt(() -> { });
    }

    /** All components of a type below root, in layout order. */
    public static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    /** Clicks the button showing text. */
    public static void press(Container root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class))
            if (text.equals(b.getText()) && b.isShowing()) {
                b.doClick();
                return;
            }
        throw new AssertionError("no button " + text);
    }

    /** Waits up to two seconds until the condition holds. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws Exception {
        long until = System.currentTimeMillis() + 2000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until)
            Thread.sleep(20);
        return condition.getAsBoolean();
    }
}
