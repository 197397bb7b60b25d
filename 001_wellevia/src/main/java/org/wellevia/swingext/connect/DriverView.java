package org.wellevia.swingext.connect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.wellevia.jdbc.Driver;
import org.wellevia.loader.DynamicClassLoader;
import org.wellevia.swingext.form.Form;
import org.wellevia.swingext.form.FormAction;
import org.wellevia.swingext.gui.IconFactory;

/**
 * The Class DriverView, a view for editing a driver definition. Also provides
 * a dialog method to use this view modal. -> call
 * DriverView.showDailog(...)
 */
public class DriverView extends JPanel implements Form{


    private static final String TITLE = "Driver information";
    
    private JComboBox driverName;
    private JTextField urlPrefix;
    private JLabel message;
    private JList classPath;
    private List m_drivers;
    private Driver m_driver;

    private class ActionHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {
            
	       if("classpath.Open".equals(event.getActionCommand())){
	          File f = null;
	          // The chooser opens at the first classpath entry's location when the driver has a
	          // classpath.
	          if(m_driver != null && m_driver.getClassPath() != null)
	                            f = new File(m_driver.getClassPath()[0].getFile());
	          JFileChooser jfc = new JFileChooser(f);
	          jfc.setMultiSelectionEnabled(true);
	          // Cancel adds nothing.
	          if(jfc.showOpenDialog(DriverView.this) != JFileChooser.APPROVE_OPTION) return;
	          File[] file = jfc.getSelectedFiles();
	                          for (int i = 0; i < file.length; i++) {
	                              ((DefaultListModel)classPath.getModel()).addElement(file[i]);
	                          }
	          } else if("classpath.Remove".equals(event.getActionCommand())) {
	                          // getSelectedIndices is in increasing order. With {1,3}, removing 3
	                          // first leaves index 1 pointing at the same item.
	                          int[] idx = classPath.getSelectedIndices();
	                          // remove from the end so the remaining indices stay valid
	                          for (int i = idx.length - 1; i >= 0; i--) {
                                    ((DefaultListModel)classPath.getModel()).removeElementAt(idx[i]);
                            }
	          } else if("classpath.Scan".equals(event.getActionCommand())) {
	                          // Any entry that cannot become a URL stops the scan before any class
	                          // is searched.
	                          int size = ((DefaultListModel)classPath.getModel()).size();
	                          URL[] path = null;
	                          if(size > 0) {
	                              path = new URL[size];
	                              for (int i = 0; i < size; i++) {
	                                  try{
	                                          // The list model only ever holds File objects, added
	                                          // by the Open button or by setDriver, so this cast
	                                          // holds.
	                                          path[i] = ((File)((DefaultListModel)classPath.getModel()).getElementAt(i)).toURL();
	                                  }catch (MalformedURLException muex){
	                                          message.setText("Not a valid classpath");
	                                          return;
	                                  }
	                              }
                            try{
                                Class[] c = DynamicClassLoader.findImplementation(java.sql.Driver.class, path);
                                if(c.length != 0) {
                                    // A driver found again keeps one entry, and the first class
                                    // found now is selected.
                                    for (int j = 0; j < c.length; j++) {
                                         driverName.removeItem(c[j].getName());
                                         driverName.addItem(c[j].getName());
                                    }
                                    driverName.setSelectedItem(c[0].getName());
                                } else {
                                    message.setText("classpath contains no drivers");
                                }                          
                            }catch (ClassNotFoundException cnfex) {
                                message.setText("Error trying to find driver");
                            }
	                      } else {
	                          message.setText("Please provide a classpath first.");   
	                      }
	          }
        }
    }

    /**
     * Instantiates a new driver view with empty fields.
     */
    public DriverView() {
		init();
    }
    
    /**
     * Provides a modal dailog for the driver view.
     *
     * @param parent the parent, the dialog is centered over parent
     * @param drivers the list of drivers, used for checking names, can be null
     * @param d a driver with existing data, if a new driver is to be made leave null
     * @return the driver that is entered, (or edited) <br>
     * if null is returned the cancel button was pressed.
     */
    public static Driver showDailog(final Window parent, final  List drivers, Driver d){
	// A null parent takes the JFrame branch, because null is no instance of JDialog.
	JDialog dlg = null;
	if(parent instanceof JDialog)
	    dlg = new JDialog((JDialog) parent, true);
	else
	    dlg = new JDialog((JFrame) parent, true);
	dlg.setTitle(TITLE);
	dlg.setLocationRelativeTo(parent);
	final DriverView view = new DriverView();
	view.setDriver(d);
	view.setDrivers(drivers);
	dlg.setContentPane(view);
	dlg.pack();
	// The dialog is modal, so this call blocks until close() hides it; only then is the result
	// read.
	dlg.setVisible(true);
	// Returns null after cancel, the edited or new driver after OK, and the driver named "DELETED"
	// after delete. Closing the window frame instead returns whatever was passed in as d.
	return view.getDriver();
    }

    /**
     * Initialize the data panels for this view.
     */
    private void init(){
	setLayout(new BorderLayout());
	setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	JPanel main = new JPanel(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	ActionHandler ah = new ActionHandler();
    
	// Add the rows for driver data, className, urlPrefix, and classPath, with buttons for classPath
    gbc.insets = new Insets(5, 5, 5 , 5);
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridy = 0;
	
	gbc.gridx = 0;
	main.add(new JLabel("driver className"), gbc);
	driverName = new JComboBox();
	driverName.setEditable(true);
    // Fill is set only after the first label, so labels keep their natural width while fields
    // stretch.
    gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx++;
	main.add(driverName, gbc);

	gbc.gridx = 0;
	gbc.gridy++;
	main.add(new JLabel("url prefix"), gbc);
	gbc.gridx++;
	urlPrefix = new JTextField();
	urlPrefix.setColumns(20);
	main.add(urlPrefix, gbc);

	gbc.gridx = 0;
	gbc.gridy++;
	main.add(new JLabel("classpath"), gbc);

	gbc.gridx++;
	// The list spans rows 2 to 6, so the three buttons stack beside it in column 2.
	gbc.gridheight = 5;
    gbc.fill = GridBagConstraints.BOTH;
    classPath = new JList();
    classPath.setFixedCellWidth(256);
    classPath.setModel(new DefaultListModel());
	main.add(new JScrollPane(classPath), gbc);

    gbc.gridheight = 1;
    gbc.gridx++;
    // No vertical insets, so the buttons sit directly on top of each other.
    gbc.insets = new Insets(0, 5, 0 , 5);
    JButton btnAdd = new JButton(IconFactory.createIcon("/org/wellevia/images/Open16.gif"));
    btnAdd.setActionCommand("classpath.Open");
	btnAdd.addActionListener(ah);
	main.add(btnAdd, gbc);

	gbc.gridy++;
	JButton btnRem = new JButton(IconFactory.createIcon("/org/wellevia/images/Minus16.gif"));
	btnRem.addActionListener(ah);
	btnRem.setActionCommand("classpath.Remove");
	main.add(btnRem, gbc);
	
	gbc.gridy++;
	JButton btnScan = new JButton(IconFactory.createIcon("/org/wellevia/images/Find16.png"));
	btnScan.addActionListener(ah);
	btnScan.setActionCommand("classpath.Scan");
	main.add(btnScan, gbc);
	// Restore the normal insets for the message row.
	gbc.insets = new Insets(5, 5, 5 , 5);
	
	// gridy goes from 4 to 9, which puts the message below the list rows 2 to 6.
	gbc.gridy += 5;
	gbc.gridx = 0;
	gbc.gridwidth = 2;
	gbc.gridheight = 1;
	// A single space keeps the label one line high before any message is shown.
	message = new JLabel(" ");
	message.setForeground(Color.red);
	main.add(message, gbc);

	// Add the main panel to the view
	add(main, BorderLayout.CENTER);
	
	// Add the action panel with ok cancel and delete at the bottom of the view
	FormAction fa = new FormAction(this, FormAction.BTN_OK_CANCEL | FormAction.BTN_UNDO);
	fa.getButton(FormAction.BTN_UNDO).setText("Delete");
	add(fa, BorderLayout.SOUTH);
    }


    /* (non-Javadoc)
     * @see org.wellevia.swingext.form.Form#performApply()
     */
    public void performApply() {
    }

    /* (non-Javadoc)
     * @see org.wellevia.swingext.form.Form#performOk()
     */
    public void performOk() {
	// For the editable combo this is the typed or chosen text. A null or all-blank entry counts as
	// no name.
	Object selected = driverName.getSelectedItem();
	String name = selected == null ? "" : selected.toString();
	if(name.trim().length() == 0)
	    name = null;

	if (name != null) {
	    int size = ((DefaultListModel)classPath.getModel()).size();
        URL[] path = null;
        if(size > 0) {
            path = new URL[size];
            for (int i = 0; i < size; i++) {
                try{
        	        path[i] = ((File)((DefaultListModel)classPath.getModel()).getElementAt(i)).toURL();
                }catch (MalformedURLException muex){
		            message.setText("Not a valid classpath");
                }
            }
        }
        try{
            // The class must load from the listed classpath before anything is saved. On failure
            // the dialog stays open with the message.
            DynamicClassLoader.loadClass(name, path);
        }catch (ClassNotFoundException cnfex) {
            message.setText("Driver not found in classpath, cannot add driver");
	        return;
        }
        // when adding a driver check if the driverName is in the list,
        // this check is not done on renaming or editing the driver
        if(m_driver == null && m_drivers != null) {
            Iterator it = m_drivers.iterator();
            while (it.hasNext()) {
                Driver d = (Driver) it.next();
                if(name.equals(d.getClassName())) {
                    message.setText("Driver is already defined");
                    return;
                }
            }
        }
        // When editing, the object given to setDriver is changed in place, so the caller's
        // instance already holds the new values.
        if(m_driver == null){
            m_driver = new Driver(name, urlPrefix.getText());
        } else {
            m_driver.setClassName(name);
            m_driver.setUrlprefix(urlPrefix.getText());
        }
        // path stays null when the classpath list is empty, and that null is stored on the driver.
        m_driver.setClassPath(path);
        close();
	} else {
	    message.setText("Enter a driver name, or press cancel");
	}
    }

    /* (non-Javadoc)
     * @see org.wellevia.swingext.form.Form#performUndo()
     */
    public void performUndo() {
	// Deletion is only signalled to the caller through this class name. The driver is not removed
	// from any list here. A driver not yet made has nothing to delete and gives null, as Cancel.
	if(m_driver != null) m_driver.setClassName("DELETED");
	close();
    }
    
    /* (non-Javadoc)
     * @see org.wellevia.swingext.form.Form#performCancel()
     */
    public void performCancel() {
	m_driver = null;
	close();
    }
    
    /**
     * Gets the current driver data from the view.
     *
     * @return the created or edited Driver
     */
    public Driver getDriver() {
	return m_driver;
    }
    
    /**
     * This function sets the entries in the form by:<br>
     * - Setting the driver, driverName, driverPrefix and classpath of the view
     * @param driver a driver to edit
     */
    public void setDriver(final  Driver driver) {
	// A null driver leaves the fields as they are. Classpath entries are appended, so existing
	// list items are kept.
	m_driver = driver; // store the driver data
	if(driver!=null){
	    // The combo box is editable, so a class name that is not among its items is still shown.
	    driverName.setSelectedItem(driver.getClassName());
	    urlPrefix.setText(driver.getUrlprefix());
	    if(driver.getClassPath() != null)
            for (int i = 0; i < driver.getClassPath().length; i++) {
                ((DefaultListModel)classPath.getModel()).addElement(new File(driver.getClassPath()[i].getPath()));		
            }
	}
    }
    
    /**
     * Only used to reject a duplicate class name when a new driver is added.
     */
    public void setDrivers(final List drivers) {
	m_drivers = drivers;
    }
    
    /**
     * Does nothing unless the view is inside a JDialog. Hiding the dialog ends the blocking
     * setVisible in showDailog.
     */
    private void close(){
	Window w = SwingUtilities.windowForComponent(DriverView.this);
	if(w instanceof JDialog){
	    ((JDialog)w).setVisible(false);
	    ((JDialog)w).dispose();
	}
    }
}
