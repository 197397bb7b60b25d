package org.wellevia.swingext.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.wellevia.util.GuiHelper;

/** A Helper to display a Container in a modal dialog. We have static
 *  methods to simplify the usage. You can use showDialog(...) or showInternalDialog(...)
 *  to display the given Panel.
 *
 */
public class DialogHelper
{
	/** Shows the given Container in a modal Dialog.
	 *
	 * @param parent
	 * @param pane
	 * @param title
	 *
	 */
	public final static void showDialog(Component parent, Container pane, String title)
	{
		// Only a Frame or Dialog ancestor counts, because JDialog can only take one of those as
		// its owner.
		Window window = getWindowPane(parent);

		JDialog dialog = null;
		// The cast picks the JDialog(Frame, boolean) constructor. With no owner, a null Frame
		// gives Swing's shared hidden owner.
		if (window instanceof Frame || window == null)
			dialog = new JDialog((Frame) window, true);
		else
			dialog = new JDialog((Dialog) window, true);

		dialog.setContentPane(pane);
		dialog.setTitle(title);

		dialog.pack();
		// Centring against the owner happens only when there is one; otherwise the position is
		// left to the default.
		if (window != null)
			dialog.setBounds(GuiHelper.setMiddle(dialog.getBounds(), window.getBounds()));

		dialog.setResizable(false);
		// The dialog is modal, so this call blocks until the pane closes the dialog.
		dialog.setVisible(true);
	}

	/** Shows the given Container in a non-modal InternalDialog.
	 *
	 * @param parent
	 * @param pane
	 * @param title
	 * @param icon  May be null.
	 *
	 */
	public final static void showInternalDialog(Component parent, Container pane, String title, Icon icon)
	{
		JDesktopPane desktop = getDesktopPane(parent);
		if (desktop == null)
			throw new RuntimeException("parent has no valid JDesktopPane");

		final JInternalFrame frame = new JInternalFrame();
		// MODAL_LAYER keeps the frame above frames on the default layer. It does not block input
		// to them, and this method returns while the frame is still open.
		desktop.add(frame, JLayeredPane.MODAL_LAYER);
		frame.setContentPane(pane);
		frame.setTitle(title);
		if (icon != null)
			frame.setFrameIcon(icon);
		frame.pack();
		frame.setBounds(GuiHelper.setMiddle(frame.getBounds(), desktop.getBounds()));
		try
		{
			frame.setVisible(true);
			// A vetoed selection is ignored; the frame stays visible either way.
			frame.setSelected(true);
		}
		catch (PropertyVetoException ignore)
		{
		}

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				while (!frame.isVisible())
				{
					try
					{
						wait(100);
					}
					catch (Exception ignore)
					{
					}
					notify();
				}
			}
		});
	}

	/** Searches for the parent JComponent with the JDesktopPane.
	 *
	 * @param parent  One of the parent Components.
	 *
	 * @return  null or the JDesktopPane.
	 *
	 */
	public final static JDesktopPane getDesktopPane(Component parent)
	{
		// A Window can never be inside a JDesktopPane, so it is rejected rather than searched
		// from.
		if (parent instanceof Window)
			throw new IllegalArgumentException("You cannot supply an ancestor of the JDesktop pane as parent");

		if (parent == null)
			return null;

		if (parent instanceof JDesktopPane)
			return (JDesktopPane) parent;
		// The search ends below the window, which holds no desktop pane.
		else if (parent.getParent() instanceof Window)
			return null;
		else
			return getDesktopPane(parent.getParent());
	}

	/** Searches for the first Window in the Parent Components.
	 *
	 * @param parent  One of the parent Components.
	 *
	 * @return  null or a Window.
	 *
	 */
	public final static Window getWindowPane(Component parent)
	{
		if (parent == null)
			return null;

		if (parent instanceof Frame || parent instanceof Dialog)
			return (Window) parent;
		else
			return getWindowPane(parent.getParent());
	}
}
