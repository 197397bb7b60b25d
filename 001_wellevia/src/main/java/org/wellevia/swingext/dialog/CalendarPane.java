package org.wellevia.swingext.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.wellevia.swingext.form.Form;
import org.wellevia.swingext.form.FormAction;

/**
 * Form pane that lets the user pick a day, shown through the static showDialog methods; current
 * holds the chosen date, and null means the dialog was cancelled.
 */
public class CalendarPane extends JPanel implements Form
{
	private class MouseHandler extends MouseAdapter
	{
		/** This method is called if the user is clicking one of the components.
		 */
		public void mouseClicked(MouseEvent e)
		{
			// Only day cells have a JLabel source with this listener, because header and week
			// labels never get mouseH. Clicking a day selects it without rebuilding the grid.
			if (e.getSource() instanceof JLabel)
				selectDay((JLabel) e.getSource());
			else
			{
				if (e.getSource() == backYear)
					current.add(Calendar.YEAR, -1);
				else if (e.getSource() == backMonth)
					current.add(Calendar.MONTH, -1);
				else if (e.getSource() == forwardYear)
					current.add(Calendar.YEAR, 1);
				else if (e.getSource() == forwardMonth)
					current.add(Calendar.MONTH, 1);

				// The grid is rebuilt after every month or year step, because the first weekday
				// and the month length change.
				makeMonth(current);
				validate();
			}
		}
	}

	private MouseHandler mouseH;
	private JPanel month;
	private JButton backYear, backMonth;
	private JButton forwardYear, forwardMonth;
	private JLabel displayCurrent;
	private JLabel lastSelected;

	/**
	 * Edited in place, so the Calendar passed to the constructor is changed too. performCancel
	 * sets it to null, and that is what makes the show methods return null.
	 */
	private Calendar current;

	/**
	 * Creates the pane for the given Calendar; the time of day is reset to midnight.
	 *
	 */
	public CalendarPane(Calendar c)
	{
		current = c;
		current.set(Calendar.HOUR_OF_DAY, 0);
		current.set(Calendar.MINUTE, 0);
		current.set(Calendar.SECOND, 0);
		current.set(Calendar.MILLISECOND, 0);

		init();
	}

	/**
	 * Initializes the GUI.
	 */
	private void init()
	{
		mouseH = new MouseHandler();

		setLayout(new BorderLayout());

		FormAction fa =
			new FormAction(
				this,
				FormAction.BTN_OK_CANCEL,
				ResourceBundle.getBundle("org.wellevia.swingext.resource.dialog"));
		if (getRootPane() != null)
			getRootPane().setDefaultButton(fa.getButton(FormAction.BTN_OK));
		add(fa, BorderLayout.SOUTH);

		if (current == null)
			current = Calendar.getInstance();

		displayActions();
		makeMonth(current);
	}

	/** Handles key events. Up and down move by 8 cells, as each grid row
	 *  holds the week number plus seven days.
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		if (pressed)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				// Enter confirms with the current selection, the same as the OK action.
				performOk();
				e.consume();
				return true;
			}
			else if (e.getKeyCode() == KeyEvent.VK_LEFT)
			{
				selectOtherDay(-1);
				e.consume();
				return true;
			}
			else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
			{
				selectOtherDay(1);
				e.consume();
				return true;
			}
			else if (e.getKeyCode() == KeyEvent.VK_UP)
			{
				selectOtherDay(-8);
				e.consume();
				return true;
			}
			else if (e.getKeyCode() == KeyEvent.VK_DOWN)
			{
				selectOtherDay(8);
				e.consume();
				return true;
			}
			else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
			{
				// Only Alt on its own changes the year; Alt with any other modifier falls to the
				// month branch. Page Down goes back in time and Page Up goes forward.
				if (e.getModifiers() == InputEvent.ALT_MASK)
				{
					current.add(Calendar.YEAR, -1);
					// doClick only animates the button and fires no MouseEvent, so MouseHandler
					// does not move the date a second time.
					backYear.doClick();
					makeMonth(current);
					validate();
				}
				else
				{
					current.add(Calendar.MONTH, -1);
					backMonth.doClick();
					makeMonth(current);
					validate();
				}
				e.consume();
				return true;
			}
			else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP)
			{
				if (e.getModifiers() == InputEvent.ALT_MASK)
				{
					current.add(Calendar.YEAR, 1);
					forwardYear.doClick();
					makeMonth(current);
					validate();
				}
				else
				{
					current.add(Calendar.MONTH, 1);
					forwardMonth.doClick();
					makeMonth(current);
					validate();
				}
				e.consume();
				return true;
			}
			else
				return super.processKeyBinding(ks, e, condition, pressed);
		}
		else
			return super.processKeyBinding(ks, e, condition, pressed);
	}

	/**
	 * Implementation of the Form interface. Does nothing in this instance.
	 *
	 * @see org.wellevia.swingext.form.Form#performApply()
	 */
	public void performApply()
	{
	}

	/**
	 * Implementation of the Form Interface. Ends handling of the Dialog.
	 *
	 * @see org.wellevia.swingext.form.Form#performOk()
	 */
	public void performOk()
	{
		close();
	}

	/**
	 * Implementation of the Form interface. Does nothing in this instance.
	 *
	 * @see org.wellevia.swingext.form.Form#performUndo()
	 */
	public void performUndo()
	{
	}

	/**
	 * Implementation of the Form interface. Ends handling of the dialog.
	 *
	 * @see org.wellevia.swingext.form.Form#performCancel()
	 */
	public void performCancel()
	{
		// The null tells showDialog that nothing was chosen.
		current = null;
		close();
	}

	/** Shows this dialog modal and returns a Date.
	 *
	 * @param parent  The parent of this Dialog.
	 * @param date  The Date to change.
	 * @param title The title of this Dialog.
	 *
	 * @return Null or the new Date.
	 *
	 */
	public static Date showDialog(Component parent, Date date, String title)
	{
		Calendar c = Calendar.getInstance();
		if (date != null)
			c.setTime(date);

		CalendarPane edit = new CalendarPane(c);
		DialogHelper.showDialog(parent, edit, title);

		// The modal dialog blocks in DialogHelper.showDialog until close() disposes it, so current
		// is read only after the user has finished.
		if (edit.current != null)
			return edit.current.getTime();
		else
			return null;
	}

	/** Displays this dialog notmodal and returns a Date.
	 *
	 * @param parent  The parent of this Dialog.
	 * @param date  The Date to change.
	 * @param title The title of this Dialog.
	 *
	 * @return Null or the new Date.
	 *
	 */
	public static Date showInternalDialog(Component parent, Date date, String title)
	{
		Calendar c = Calendar.getInstance();
		if (date != null)
			c.setTime(date);

		CalendarPane edit = new CalendarPane(c);
		DialogHelper.showInternalDialog(parent, edit, title, null);

		if (edit.current != null)
			return edit.current.getTime();
		else
			return null;
	}

	/**
	 * Creates a JPanel with all available actions via buttons.
	 */
	private void displayActions()
	{
		JPanel p = new JPanel();

		backYear = new JButton(new ImageIcon(getClass().getClassLoader().getResource("org/wellevia/images/Rewind24.gif")));
		backYear.addMouseListener(mouseH);
		backYear.setBorder(BorderFactory.createEtchedBorder());

		backMonth = new JButton(new ImageIcon(getClass().getClassLoader().getResource("org/wellevia/images/Back24.gif")));
		backMonth.addMouseListener(mouseH);
		backMonth.setBorder(BorderFactory.createEtchedBorder());

		displayCurrent = new JLabel("");
		displayCurrent.setPreferredSize(new Dimension(140, 27));
		displayCurrent.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 3, 4)));
		displayCurrent.setHorizontalAlignment(SwingConstants.CENTER);

		forwardYear = new JButton(new ImageIcon(getClass().getClassLoader().getResource("org/wellevia/images/FastForward24.gif")));
		forwardYear.addMouseListener(mouseH);
		forwardYear.setBorder(BorderFactory.createEtchedBorder());

		forwardMonth = new JButton(new ImageIcon(getClass().getClassLoader().getResource("org/wellevia/images/Play24.gif")));
		forwardMonth.addMouseListener(mouseH);
		forwardMonth.setBorder(BorderFactory.createEtchedBorder());

		p.add(backYear);
		p.add(backMonth);
		p.add(displayCurrent);
		p.add(forwardMonth);
		p.add(forwardYear);

		add(p, BorderLayout.NORTH);
	}

	/** Makes a month out of the actual datte as a month table.
	 *
	 * @param c A Calendar with the actual Date.
	 *
	 */
	private void makeMonth(Calendar c)
	{
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
		// Calendar.MONTH is zero-based, which matches the index into getMonths().
		String monthTxt = dfs.getMonths()[c.get(Calendar.MONTH)];
		displayCurrent.setText(monthTxt + ' ' + c.get(Calendar.YEAR));

		if (month != null)
			remove(month);

		month = new JPanel();
		// Seven rows of eight cells. The first row is a blank corner and seven weekday names. The
		// other 48 cells are six weeks, each a week-number cell followed by seven days.
		// selectOtherDay relies on this layout.
		month.setLayout(new GridLayout(7, 8));

		month.add(new JLabel(""), 0);
		int[] weekDays = new int[7];
		// The headers start at the locale's first day of the week and wrap past Saturday (7) to
		// Sunday (1). With Monday first (2), weekDays is 2,3,4,5,6,7,1. Calendar weekday constants
		// are also the indexes of getShortWeekdays().
		int first = current.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++)
		{
			if (i + first > 7)
				first = -i + 1;
			weekDays[i] = i + first;
			month.add(new JLabel(dfs.getShortWeekdays()[i + first]), i + 1);
		}

		int cnt = 1;
		Calendar week = (Calendar) c.clone();
		Calendar day = (Calendar) c.clone();
		for (int i = 0; i < 48; i++)
			if (i % 8 == 0)
			{
				week.set(Calendar.DAY_OF_MONTH, cnt);
				String weekText = null;
				// The week number is left empty once cnt is past the month's last day.
				if (cnt <= c.getActualMaximum(Calendar.DAY_OF_MONTH))
					weekText = String.valueOf(week.get(Calendar.WEEK_OF_YEAR));

				JLabel weekLabel = new JLabel(weekText);
				weekLabel.setHorizontalAlignment(SwingConstants.CENTER);
				month.add(weekLabel);
			}
			else
			{
				day.set(Calendar.DAY_OF_MONTH, cnt);
				// A day is placed only in the column whose weekday matches it, so blank cells fill
				// the first row up to the month's first weekday. cnt advances only when a day is
				// placed.
				if ((weekDays[i % 8 - 1] == day.get(Calendar.DAY_OF_WEEK)) && cnt <= c.getActualMaximum(Calendar.DAY_OF_MONTH))
					month.add(newDay(cnt++));
				else
					month.add(new JLabel(""));
			}

		add(month, BorderLayout.CENTER);
	}

	private JLabel newDay(int i)
	{
		JLabel day = new JLabel(String.valueOf(i));
		day.setBorder(BorderFactory.createEtchedBorder());
		day.setHorizontalAlignment(SwingConstants.CENTER);
		day.setVerticalAlignment(SwingConstants.CENTER);
		day.addMouseListener(mouseH);
		// Rebuilding a month re-selects the day currently stored in current.
		if (i == current.get(Calendar.DAY_OF_MONTH))
			selectDay(day);
		return day;
	}

	/** Marks the given day label as selected and stores its day in the calendar.
	 *
	 * @param day The label of the day to select.
	 */
	private void selectDay(JLabel day)
	{
		int idx = Integer.parseInt(day.getText());
		current.set(Calendar.DAY_OF_MONTH, idx);
		if (lastSelected != null)
			lastSelected.setBorder(BorderFactory.createEtchedBorder());
		day.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(SystemColor.activeCaption, 2), BorderFactory.createEtchedBorder()));
		lastSelected = day;
	}

	/** Selects another day back or forwards.
	 *
	 * @param direction Positive forward, negative backward.
	 *
	 */
	private void selectOtherDay(int direction)
	{
		// Component indexes follow the layout in makeMonth: 0 to 7 are the header row, and every
		// multiple of 8 from 8 on is a week-number cell.
		if (lastSelected != null)
		{
			int index = -1;

			// find out the index of the actual day
			Component[] cmps = month.getComponents();
			for (int i = 0; i < cmps.length; i++)
				if (cmps[i] == lastSelected)
				{
					index = i;
					break;
				}

			index += direction;
			// If the day is the last of a week the index jumps
			// over another child (the index of the week).
			if ((index % 8) == 0)
				index += direction;
			// The header row is excluded. Up and down move by 8 and so keep the same weekday
			// column.
			if (index >= 8 && index < cmps.length)
			{
				JLabel day = (JLabel) month.getComponent(index);

				// Blank cells come before the first day and after the last day, and moving onto
				// one leaves the selection unchanged.
				if (day.getText().length() == 0)
					return;

				if (lastSelected != null)
					lastSelected.setBorder(BorderFactory.createEtchedBorder());
				current.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day.getText()));
				day.setBorder(
					BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(SystemColor.activeCaption, 2), BorderFactory.createEtchedBorder()));
				lastSelected = day;
			}
		}
	}

	/** We end this dialog. We check if this dialog is internal or external.
	 *
	 */
	private void close()
	{
		// Internal dialogs close through their frame. A modal JDialog is disposed, which ends the
		// blocking setVisible call in DialogHelper.showDialog.
		if (getRootPane().getParent() instanceof JInternalFrame)
			((JInternalFrame) getRootPane().getParent()).doDefaultCloseAction();
		else
			SwingUtilities.getWindowAncestor(this).dispose();
	}
}
