package org.wellevia.swingext.connect;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.wellevia.swingext.dialog.DialogHelper;
import org.wellevia.swingext.form.Form;
import org.wellevia.swingext.form.FormAction;

/**
 * a panel to choose a connection
 */
public class ConnectionPane extends JPanel implements Form {

    private ConnectionView view;
    
    /**
     * Null until OK is pressed; cancel clears it again.
     */
    private Properties result;

    /**
     * Creates a <code>ConnectionPane</code>
     */
    public ConnectionPane() {
        init();
    }

    /**
     * shows a dialog with a ConnectionPane
     * 
     * @param parent
     *            the parent
     * @return the connectionparams wraped in a new Properties object
     */
    public static Properties showDialog(Component parent) {
        ConnectionPane pane = new ConnectionPane();
        DialogHelper.showDialog(parent, pane, "Connections");
        // Holds only what performOk stored before showDialog returned; null after cancel or
        // closing without OK.
        return pane.result;
    }

    /**
     * shows a special internal frame dialog with a ConnectionPane
     * 
     * @param parent
     *            the parent
     * @param title
     *            the title of the internal window
     * @param icon
     *            the icon of the internal window
     * @return the connection params in a new Properties object
     */
    public static Properties showInternalDialog(Component parent, String title, Icon icon) {
        ConnectionPane pane = new ConnectionPane();
        DialogHelper.showInternalDialog(parent, pane, title, icon);
        return pane.result;
    }

    private void init() {
        setLayout(new BorderLayout());
        view = new ConnectionView();
        add(view, BorderLayout.CENTER);

        FormAction fa = new FormAction(this, FormAction.BTN_OK_CANCEL);
        add(fa, BorderLayout.SOUTH);
    }

    public void performApply() {
    }

    public void performCancel() {
        result = null;
        close();
    }

    /**
     * The selection is stored once view.close has accepted every connection; if it refuses, the
     * pane stays open and shows its message.
     */
    public void performOk() {
        if (view.close()) {
            result = view.getSelectedConnection();
            close();
        }
    }

    public void performUndo() {
    }

    private void close() {
        // An internal frame closes through its own default close action so its close policy
        // applies; any other host window is disposed.
        if (getRootPane().getParent() instanceof JInternalFrame) ((JInternalFrame) getRootPane().getParent())
                .doDefaultCloseAction();
        else (SwingUtilities.getWindowAncestor(this)).dispose();
    }

	/**
	 * @return Returns the result.
	 */
	public Properties getResult() {
		return result;
	}
}
