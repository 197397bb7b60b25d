/*
 * Checks that a FormAction bar calls the matching perform method of its Form for each button,
 * takes tooltips and mnemonics from a resource bundle and enables buttons by bit mask. Also checks
 * that an EasyForm lays out a labelled field and closes its dialog on Ok and on Cancel.
 */
package org.wellevia.swingext.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.wellevia.test.Dialogs;

/**
 * The FormAction button bar and EasyForm.
 */
class FormsTest {

    @Test
    void buttonsCallThePerformMethodsAndTakeTheirTextsFromABundle() {
        List<String> calls = new ArrayList<String>();
        Form form = new Form() {
            public void performApply() { calls.add("apply"); }
            public void performOk() { calls.add("ok"); }
            public void performUndo() { calls.add("undo"); }
            public void performCancel() { calls.add("cancel"); }
            public JRootPane getRootPane() { return null; }
        };
        FormAction bar = new FormAction(form, FormAction.BTN_ALL, ResourceBundle.getBundle("org.wellevia.swingext.resource.dialog"));
        assertEquals("Accept and close", bar.getButton(FormAction.BTN_OK).getToolTipText());
        assertEquals('a', Character.toLowerCase((char) bar.getButton(FormAction.BTN_APPLY).getMnemonic()));
        // Clicking the four buttons in order must log the four calls in the same order, so each
        // button reaches its own method.
        for (int id : new int[] { FormAction.BTN_OK, FormAction.BTN_APPLY, FormAction.BTN_UNDO, FormAction.BTN_CANCEL })
            bar.getButton(id).doClick();
        assertEquals(List.of("ok", "apply", "undo", "cancel"), calls);

        // Button ids are bit flags, so OK and APPLY are switched together while CANCEL keeps its
        // state.
        bar.setEnabled(FormAction.BTN_OK | FormAction.BTN_APPLY, false);
        assertFalse(bar.getButton(FormAction.BTN_OK).isEnabled());
        assertFalse(bar.getButton(FormAction.BTN_APPLY).isEnabled());
        assertTrue(bar.getButton(FormAction.BTN_CANCEL).isEnabled());
        // The one-argument bar shows Ok but hides Apply.
        FormAction okCancel = new FormAction(form);
        assertFalse(okCancel.getButton(FormAction.BTN_APPLY).isVisible());
        assertTrue(okCancel.getButton(FormAction.BTN_OK).isVisible());
    }

    static class NameForm extends EasyForm {
        final JTextField name = new JTextField(10);
        boolean applied;

        NameForm() {
            super(ADD, FormAction.BTN_OK_CANCEL);
            setTitle(ADD, "Person");
            // The field is given width 3, and the test expects it to span 2 grid columns.
            addField("Name", name, 0, 0, 3);
        }

        public void performApply() {
            applied = true;
        }
    }

    /**
     * Opens the form in a modal dialog and checks that the first label is linked to the field and
     * that the field has the expected width. Then presses the button and expects the dialog to be
     * disposed.
     */
    private static NameForm show(String button) throws Exception {
        NameForm form = new NameForm();
        Dialogs.answer(() -> {
            JDialog d = new JDialog((Frame) null, true);
            d.setContentPane(form);
            d.pack();
            d.setVisible(true);
        }, d -> {
            assertTrue(Dialogs.all(d, JLabel.class).get(0).getLabelFor() == form.name);
            assertEquals(2, ((GridBagLayout) form.getMain().getLayout()).getConstraints(form.name).gridwidth);
            Dialogs.press(d, button);
            assertFalse(d.isDisplayable());
        });
        return form;
    }

    @Test
    void easyFormLaysOutItsFieldsAndClosesOnOkAndCancel() throws Exception {
        NameForm ok = show("Ok");
        // Ok runs performApply and is not a cancel; the ADD mode puts "<New>" in front of the
        // title.
        assertTrue(ok.applied);
        assertFalse(ok.isCancelled());
        assertEquals("<New> Person", ok.getTitle());
        NameForm cancel = show("Cancel");
        assertFalse(cancel.applied);
        assertTrue(cancel.isCancelled());
    }
}
