/*
 * Builds a horizontal bar of four buttons whose clicks one inner handler dispatches to the
 * matching perform method of a Form. All four buttons are always created and added; the flag mask
 * passed in only decides which are visible, and later calls enable, fetch or make default by the
 * same flags. A ResourceBundle, if given, replaces texts, tooltips and mnemonics after the buttons
 * are built.
 */
package org.wellevia.swingext.form;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Button bar for a Form with the controls :<br>
 * (1) OK <br>
 * (2) Cancel <br>
 * (3) Apply <br>
 * (4) Undo <br>
 *
 * Each button calls the corresponding perform method of the form. 
 * Which buttons are shown is given as a combination of the BTN_ flags.
 */
public class FormAction extends JPanel 
{
    public static final int BTN_OK = 0x01;
    public static final int BTN_CANCEL = 0x02;
    /**
     * Single bits that can be OR-ed: BTN_OK_CANCEL is 1|2 = 3 and BTN_ALL is 15.
     */
    public static final int BTN_OK_CANCEL = 0x03; 
    public static final int BTN_APPLY = 0x04;
    public static final int BTN_UNDO = 0x08;
    public static final int BTN_ALL = BTN_OK | BTN_CANCEL | BTN_APPLY | BTN_UNDO; 

    private JButton m_ok;
    private JButton m_undo;
    private JButton m_apply;
    private JButton m_cancel; 
    private Form m_form;

    private class ActionEventHandler implements ActionListener {
           public void actionPerformed ( ActionEvent e ) {
               // Compares the event source by identity with the four button fields, so only these
               // buttons trigger callbacks.
               if ( e.getSource() == m_ok ) {
                 m_form.performOk(); 	   
               }else
               if ( e.getSource() == m_undo ) {
                  m_form.performUndo ();
               }else
               if ( e.getSource() == m_apply ) {
                  m_form.performApply ();
               }else
               if ( e.getSource() == m_cancel ) {
                  m_form.performCancel ();
               }
           }
    }

    public FormAction ( Form form ) {
        this(form,BTN_OK_CANCEL);
    }

    public FormAction ( Form form , int buttons ) {
        m_form = form;   
        // init must run first, as showButtons uses the button fields it creates.
        init(); 
        showButtons(buttons); 
    }

    public FormAction ( Form form , int buttons , ResourceBundle msg ) {
       this(form,buttons);
       // Texts are replaced only after the default buttons exist.
       setLSText(msg);
    }
  
    public void setFont ( Font font ) {
	   super.setFont(font);
           // Spreads the font to every child, the filler panel included.
           Component[] cmps = getComponents();
           for ( int i = 0 ; i < cmps.length ; i++ ) {
                 cmps[i].setFont(font);  	   
           }
    }

    public void setEnabled ( boolean enabled ) {
	   super.setEnabled(enabled);
	   // Changes all four buttons, visible or not.
	   m_apply.setEnabled(enabled);
           m_ok.setEnabled(enabled);
           m_cancel.setEnabled(enabled);
           m_undo.setEnabled(enabled);    
    }
    

   /**
    * We let the user set the component seperatly - so he has 
    * not to call all set(...)
    */
   public void setEnabled ( int buttonId , boolean enabled ) {
          // Each flag is tested on its own, so a mask such as BTN_OK_CANCEL changes both buttons.
          if ( (buttonId & BTN_UNDO) == BTN_UNDO ) { m_undo.setEnabled(enabled);	  }
          if ( (buttonId & BTN_CANCEL) == BTN_CANCEL  ) { m_cancel.setEnabled(enabled); }
          if ( (buttonId & BTN_OK) == BTN_OK  ) { m_ok.setEnabled(enabled); }
          if ( (buttonId & BTN_APPLY) == BTN_APPLY  ) { m_apply.setEnabled(enabled); }   
   }

   /**
    * Returns the first button found in the flags, checked in the order 
    * undo, cancel, ok, apply; null if none matches.
    */
   public JButton getButton ( int buttonId ) {
          // BTN_ALL gives the undo button and BTN_OK_CANCEL the cancel button.
          if ( (buttonId & BTN_UNDO) == BTN_UNDO ) { return m_undo;  }
          if ( (buttonId & BTN_CANCEL) == BTN_CANCEL  ) { return m_cancel; }
          if ( (buttonId & BTN_OK) == BTN_OK  ) { return m_ok; }
          if ( (buttonId & BTN_APPLY) == BTN_APPLY  ) { return m_apply; }   
          return null;
   }   


   public void setDefaultButton ( int buttonId ) {
           // Does nothing until the form sits in a root pane; a mask matching no button gives
           // null, which clears the default button.
           if ( m_form == null || m_form.getRootPane() == null ) return;

            m_form.getRootPane().setDefaultButton(getButton(buttonId));
   }


    private void init() {
       ActionEventHandler aeh = new ActionEventHandler();

       setBorder(new EmptyBorder ( 10 , 5 , 5 ,5 ) );
       setLayout (new BoxLayout(this,BoxLayout.X_AXIS) );
       
       m_ok = new JButton("Ok");
       m_ok.setMnemonic('o');
       m_ok.addActionListener (aeh);
       add(m_ok);	
     
       m_apply = new JButton("Apply");
       m_apply.setMnemonic('a');
       m_apply.addActionListener (aeh);
       add(m_apply);
   
       // The filler panel has no practical maximum size, so the BoxLayout gives it the spare width
       // and Undo and Cancel end up at the right.
       add(new JPanel()); // Filler 
 
       m_undo = new JButton("Undo");
       m_undo.setMnemonic('u');
       // Clicking Undo, like Cancel below, does not run the input verifier of the focused field,
       // so invalid input does not block it.
       m_undo.setVerifyInputWhenFocusTarget(false);
       m_undo.addActionListener (aeh);
       add(m_undo);	
  
       m_cancel = new JButton("Cancel");
       m_cancel.setMnemonic('c');
       m_cancel.setVerifyInputWhenFocusTarget(false);
       m_cancel.addActionListener(aeh);
       add(m_cancel);
    }

    private void showButtons ( int buttons ){
            // All buttons exist but are displayed as desired
            m_undo.setVisible(((buttons & BTN_UNDO) == BTN_UNDO));                    
            m_apply.setVisible(((buttons & BTN_APPLY) == BTN_APPLY));
            m_ok.setVisible(((buttons & BTN_OK) == BTN_OK));     
            m_cancel.setVisible(((buttons & BTN_CANCEL) == BTN_CANCEL));   
    }
 
    // Texts from the resource bundle; missing entries keep the defaults
    private void setLSText ( ResourceBundle msg ) {

        // Each button has its own try block: a missing key stops only that button's remaining
        // settings, so a text found before a missing tooltip stays applied.
        try {    
            m_ok.setText(msg.getString("FormAction.btnOkText"));
            m_ok.setToolTipText(msg.getString("FormAction.btnOkTip"));
            // The mnemonic is the first character of the entry.
            m_ok.setMnemonic(msg.getString("FormAction.btnOkMnem").charAt(0));
        } catch(MissingResourceException ex) { }   
               
        try {   
            m_undo.setText(msg.getString("FormAction.btnUndoText"));
            m_undo.setToolTipText(msg.getString("FormAction.btnUndoTip"));
            m_undo.setMnemonic(msg.getString("FormAction.btnUndoMnem").charAt(0));        
        } catch(MissingResourceException ex) { }

        try { 
            m_apply.setText(msg.getString("FormAction.btnApplyText"));
            m_apply.setToolTipText(msg.getString("FormAction.btnApplyTip"));
            m_apply.setMnemonic(msg.getString("FormAction.btnApplyMnem").charAt(0));  
        } catch(MissingResourceException ex) { }
 
        try {  
            m_cancel.setText(msg.getString("FormAction.btnCancelText"));               
            m_cancel.setToolTipText(msg.getString("FormAction.btnCancelTip"));      
            m_cancel.setMnemonic(msg.getString("FormAction.btnCancelMnem").charAt(0)); 
        } catch(MissingResourceException ex) { }
    }
}
