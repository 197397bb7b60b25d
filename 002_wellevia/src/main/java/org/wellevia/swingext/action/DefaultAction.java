/*
 * Implements a Swing Action that stores its properties as alternating keys and values in one array
 * and forwards every actionPerformed call to a single ActionListener. putValue and setEnabled
 * report changes through a SwingPropertyChangeSupport that is created only when the first listener
 * is added, so changes made before then fire nothing.
 */
package org.wellevia.swingext.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.event.SwingPropertyChangeSupport;

public class DefaultAction implements Action {
       private Object[] m_array;
       private ActionListener m_listener; 
       private SwingPropertyChangeSupport m_changeSupport;
       private boolean m_enabled = true; 

       public DefaultAction ( ActionListener listener ) { 
              // Keys sit at even indices with their values right after them; no pair ever holds a
              // null value.
              m_array = new Object[] {};
              m_listener = listener; 
       }

       public DefaultAction ( ActionListener listener , Object action ) { 
              this(listener);
              putValue(ACTION_COMMAND_KEY,action);
       }

       public DefaultAction ( ActionListener listener , Object action , String label , String description , Icon icon , KeyStroke stroke , char mnemonic) { 
              this(listener);

              putValue(ACTION_COMMAND_KEY,action);
              putValue(NAME,label);
              putValue(SHORT_DESCRIPTION,description);
              putValue(SMALL_ICON,icon);
              putValue(ACCELERATOR_KEY,stroke);
              // MNEMONIC_KEY takes the key code of the char: 'x' gives VK_X.
              putValue(MNEMONIC_KEY,new Integer(KeyEvent.getExtendedKeyCodeForChar(mnemonic)));
       }

       public void addPropertyChangeListener ( PropertyChangeListener listener ) {
            if ( m_changeSupport == null ) {
                 m_changeSupport = new SwingPropertyChangeSupport (this); 
            }

            m_changeSupport.addPropertyChangeListener ( listener ); 
       }

       public Object getValue ( String key ) {
              for ( int i = 0 ; i < m_array.length ; i += 2 ) {
                    if ( key.equals ( m_array[i] ) ) {
                         return m_array[i+1]; 
                    }
              } 
         
              return null;
       }

       public boolean isEnabled () {
              return m_enabled; 
       }

       public void putValue ( String key , Object value ) {
         if ( key == null ) return;
         
              // Because null values are never stored, a null here means the key is absent.
              Object oldValue = getValue(key);

              // Clearing a key that is absent does nothing and fires no event.
              if ( oldValue == null && value == null ) {
                   return; 
              }    
             

              if ( oldValue == null ) {
                   // Appends the pair: an array of length 4 grows to 6, with the key at 4 and the
                   // value at 5.
                   int length = m_array.length;
                   resize(length,2);
                   m_array[length] = key;
                   m_array[length+1] = value; 
              }else{
                   int idx = indexOf ( key ) ;

                   if ( value == null ) {
                        // Removal moves the last pair into the freed slot and shrinks by two, so
                        // [a,1,b,2,c,3] without a becomes [c,3,b,2].
                        resize(idx,-2); 
                   }else{
                        m_array[idx + 1] = value; 
                   } 
              }

              firePropertyChanged (key,oldValue,value); 
       }

       public void removePropertyChangeListener ( PropertyChangeListener listener ) {
            if ( m_changeSupport == null ) return;

            m_changeSupport.removePropertyChangeListener ( listener ); 
       }

       public void setEnabled ( boolean b ) {
          boolean oldValue = m_enabled;

          if ( b != oldValue ) {
               m_enabled = b;
               // Values are boxed, so listeners get Boolean old and new values under the name
               // "enabled".
               firePropertyChanged("enabled",oldValue,b); 
          } 
       }
   
       public void actionPerformed ( ActionEvent e ) { 
              // The event is passed on unchanged; one listener may serve several actions.
              m_listener.actionPerformed(e);
       }

       private void firePropertyChanged ( String key , Object oldValue , Object newValue ) {
            if ( m_changeSupport == null ) return;

            // With listeners present, adding or removing a key always fires; replacing a value
            // with an equal one does not.
            if ( oldValue == null || newValue == null || !oldValue.equals(newValue) ) {
                 m_changeSupport.firePropertyChange(key,oldValue,newValue);
            } 
       }

       private final int indexOf ( String key ) {
               for ( int i = 0 ; i < m_array.length ; i += 2 ) {
                     if ( key.equals(m_array[i]) ) { return i; }  
               }
               // putValue calls this only after getValue has found the key, so there it always
               // gets an even index.
               return -1;
       }

       private final void resize ( int pos , int change ) {
               int length = m_array.length; 

               if ( change < 0 ) {
                    // For a shrink, pos must be the even index of the pair to drop; it is
                    // overwritten with the last pair before the last two slots are cut off.
                    m_array[pos] = m_array[(length + change)]; 
                    m_array[pos + 1] = m_array[(length + change) + 1]; 
               }

               Object[] tmp = new Object[length + change];
               // Growing copies the whole old array; shrinking copies all but the last pair, which
               // was already moved to pos.
               System.arraycopy(m_array,0,tmp,0,( change < 0 ? tmp.length : length));
               m_array = tmp;  
       }

}
