package org.wellevia.swingext.action;

import java.awt.event.ActionListener;

import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * InputMap that registers a DefaultAction for every key put into it, so only the 
 * keystroke and the action key have to be given. The actions report to the 
 * parent component, which must implement ActionListener.
 */
public class ExtInputMap extends ComponentInputMap {
       /**
        * All actions in this map report to the parent component.
        */
       private ExtActionMap m_actionMap;


       public ExtInputMap ( JComponent parent ) {
              // The super call must come first, so the ActionListener check can only follow it.
              super(parent); 
              if ( !( parent instanceof ActionListener) ) {
                    throw new IllegalArgumentException("ExtInputMap can only be used if the JComponent implements ActionListener");
              }
              m_actionMap = new ExtActionMap((ActionListener)parent);
       }
       
       /**
        * We overwrite the put method as we need not to specify the entire stuff to get 
        * an action.
        */ 
       public void put ( KeyStroke keyStroke , Object actionMapKey ) {
              // A key the parent action map already serves is not shadowed. Otherwise a
              // DefaultAction with that key as its command is added, replacing any earlier local
              // one.
              if ( m_actionMap.getParent() == null || m_actionMap.getParent().get ( actionMapKey ) == null ) {
                    m_actionMap.put ( actionMapKey , new DefaultAction(m_actionMap.getListener(),actionMapKey)); 
              }    
               
              super.put ( keyStroke , actionMapKey );
       }
       
       /**
        * When the ActionMap is requested we simply return the extended one.
        */
       public ActionMap getActionMap ( ) {
              return m_actionMap; 
       }
}
