/*
 * Builds a form panel: labelled fields go into a GridBagLayout panel in the centre and a
 * FormAction button bar sits at the bottom, calling back into the perform methods. performOk runs
 * performApply and then closes the window, performCancel sets the cancelled flag and closes, and
 * performApply and performUndo are empty here for subclasses to fill.
 */
package org.wellevia.swingext.form;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Form panel with a grid of fields and a row of action buttons at the bottom.
 */
public class EasyForm extends JPanel implements Form {
       /**
        * Mode values kept in m_mode; setTitle treats only ADD differently.
        */
       public static final int ADD = 0;
       public static final int UPDATE = 1;
       public static final int DELETE = 2;
       public static final int VIEW = 3;
       public static final int SEARCH = 5;

       private String m_title;
       private int m_mode;
       private JPanel m_main;
       private FormAction m_action;

       /**
        * Set by performCancel and never reset, so isCancelled tells how the form was left.
        */
       private boolean m_cancel = false;

       public EasyForm ( int mode ) {
              this ( mode , FormAction.BTN_ALL );
       }

       public EasyForm ( int mode , int actionButtons ) {
           super(new BorderLayout());
           // Changes a global UIManager default, so disabled text fields created afterwards keep
           // the normal text colour across the whole application.
           UIManager.put("TextField.inactiveForeground",UIManager.getColor("TextField.foreground")); 
   
           setBorder(BorderFactory.createEmptyBorder(5,10,5,10));

           m_mode = mode;

           defaultInit ( actionButtons ); 
       }


       private void defaultInit ( int actionButtons ) {
               m_main = new JPanel(new GridBagLayout());
               // Added with no constraint, so it takes BorderLayout's centre.
               add(m_main);

               m_action = new FormAction(this,actionButtons); 
               add ( m_action , BorderLayout.SOUTH );
       }

       
       public void addField ( String label , JComponent cmp , int x , int y , int w ) {
              JLabel l = new JLabel(label);
              l.setLabelFor(cmp);
              addComponent(l,x,y,1,1);
              // The label takes one cell at x and the component starts at x+1 with width w-1, at
              // least 1: w=3 gives it two cells, w=1 still one.
              addComponent(cmp,x+1,y,Math.max(w-1,1),1);
       }

       public void addComponent ( JComponent cmp , int x , int y ) {
              addComponent(cmp,x,y,1,1); 
       }

       public void addComponent ( JComponent cmp , int x , int y , int w , int h ) {
              m_main.add(cmp,getConstraints(x,y,w,h)); 
       } 

       private GridBagConstraints getConstraints ( int x , int y , int w , int h ) {
               // Zero weights and no fill keep every component at its preferred size, anchored
               // west with 3 pixel insets.
               return new GridBagConstraints(x,y,w,h,0.00,0.00,GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,new Insets(3,3,3,3),0,0);
       }


       public boolean isCancelled () { 
              return m_cancel; 
       }

       public void performCancel () {
              // The flag is set before closing so it is already true when the window goes away.
              m_cancel = true; 
              close();
       }

       protected void close () {
              // The root pane's parent is the window or internal frame holding the form; the known
              // kinds are disposed, any other container is only hidden.
              Component parent = getRootPane().getParent();

              if ( parent instanceof JFrame ) {
                   ((JFrame)parent).dispose();
              }else
              if ( parent instanceof JDialog ) {
                   ((JDialog)parent).dispose();
              }else
              if ( parent instanceof JInternalFrame ) {
                   ((JInternalFrame)parent).dispose();
              }else
              parent.setVisible(false);
       }

       protected void handleException ( Exception ex ) {
               // Shows the exception message in a modal error dialog over the form.
               JOptionPane.showMessageDialog(this,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
       }

       public void performApply(){}

       public void performOk () {
              // If performApply throws, close is skipped and the form stays open.
              performApply(); 
              close();
       }

       public void performUndo(){}

       public String getTitle () { return m_title; }

       protected void setTitle ( int mode , String title ) {
              String str = null;

              switch(mode) {
                      case ADD    : str = "<New> " + title; break;
                      // ADD with "Customer" gives "<New> Customer"; other modes keep the title, a
                      // null one becoming "null".
                      default     : str = "" + title; break;
              }
              m_title = str;
       }
       
       public void setEnabled ( JComponent cmp , boolean b ) {
              cmp.setEnabled(b); 
              // Opacity follows the enabled state, so a disabled component shows its container's
              // background.
              cmp.setOpaque(b);
       }

       public JPanel getMain () { return m_main; }
       public int getMode () { return m_mode; }
       public void setMode ( int mode ) { m_mode = mode; }
}
