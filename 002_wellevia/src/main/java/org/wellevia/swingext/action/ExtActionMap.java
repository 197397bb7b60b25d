/*
 * Keeps its own actions in a SortedMap instead of ActionMap's storage, overriding get, put,
 * remove, keys, size and clear to use it, while allKeys and get fall back to the parent map.
 * addAction turns strings for accelerator and icon into a KeyStroke and an ImageIcon and stores a
 * DefaultAction bound to the listener given at construction.
 */
package org.wellevia.swingext.action;

import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.wellevia.collection.SortedMap;
import org.wellevia.swingext.gui.IconFactory;

/**
 * ActionMap whose actions all report to a single ActionListener.
 * Actions not found in this map are looked up in the parent map.
 */
public class ExtActionMap extends ActionMap {
       /**
        * The listener every created action reports to; the parent action map is a separate thing,
        * reached through getParent.
        */
       private ActionListener m_parent;
       private SortedMap m_map;

       public ExtActionMap ( ActionListener parent ) {
              m_map = new SortedMap(); 
              
              if ( parent == null ) {
                   throw new IllegalArgumentException("Cannot add null as ActionListener"); 
              }
              m_parent = parent;
       }

       /**
        * Accelerator strings use KeyStroke.getKeyStroke syntax, such as "alt F4" or "F1".
        */
       public static final void setDefaultSystemActions ( ExtActionMap map ) {
              map.addAction("System.exit","Exit","Exit",null,"alt F4",'x');
              map.addAction("System.preference","Preferences","Show preference dialog",null,null,'p');
              map.addAction("Help.help","Help","Help",null,"F1",'h');
              map.addAction("Help.about","About","About",null,null,'a');
       }

       public void addAction ( Object actionCommand , String label , String description , String icon , String accelerator , char mnemomic ) {
              if ( actionCommand == null ) { throw new IllegalArgumentException("ActionCommandKey cannot be null"); }

              KeyStroke key = null; 
              
              if ( accelerator != null ) { 
                   // KeyStroke.getKeyStroke returns null for a string it cannot parse, which
                   // leaves the action without an accelerator.
                   key = KeyStroke.getKeyStroke(accelerator); 
              }              

              ImageIcon icn = null; 
              
              if ( icon != null ) {
                   String str = icon;

                   // A bare file name is looked up under /org/wellevia/images/. Any path
                   // containing '/' is used as given.
                   if ( icon.indexOf('/') == -1 ) {
                        // "save.png" becomes "/org/wellevia/images/save.png".
                        str = "/org/wellevia/images/" + icon; 
                   }

                   try {
                        // A NullPointerException while creating the icon leaves the action without
                        // one instead of failing addAction.
                        icn = IconFactory.createIcon(str);
                   }catch(NullPointerException npex) { icn = null; }
              } 

              DefaultAction act = new DefaultAction(m_parent,actionCommand,label,description,icn,key,mnemomic);
                    
              // A second action with the same command replaces the first.
              m_map.put(actionCommand,act);
       }
       
       public ActionListener getListener () { 
              return m_parent; 
       }

       public Object[] allKeys () {
              Object[] keys = keys();

              if ( getParent() == null ) { 
                   return keys; 
              }

              Object[] parentKeys = getParent().allKeys();

              if ( parentKeys == null || parentKeys.length == 0 ) {
                   return keys; 
              }

              // keys() returns null when this map is empty
              if ( keys == null ) {
                   return parentKeys;
              }

              // Own keys come first, then the parent's, and keys present in both appear twice;
              // with 2 own keys and 3 parent keys the result has 5 entries, the parent keys at
              // indices 2 to 4.
              Object[] outKeys = new Object[keys.length+parentKeys.length];

              System.arraycopy(parentKeys,0,outKeys,keys.length,parentKeys.length);
              System.arraycopy(keys,0,outKeys,0,keys.length);

              return outKeys;
       }

       public void clear () {
              m_map.clear();
       }

       public Action get ( Object key ) {
              Action a = (Action)m_map.get(key);

              // Own entries shadow the parent's; the parent is asked only on a miss.
              if ( a == null && getParent() != null ) {
                   a = getParent().get(key); 
              }

              return a;
       }

       public Object[] keys () {
              Set s = m_map.keySet();

              // Returning null rather than an empty array is why allKeys checks for null.
              if ( s.isEmpty () ) { return null; }

              return s.toArray();
       }

       public void put ( Object key , Action action ) {
              m_map.put(key,action);
       }

       public void remove ( Object key ) {
              m_map.remove(key);
       }

       public int size () {
              return m_map.size(); 
       }

       /**
        * Returns the backing map itself, so changes made through it change this action map.
        */
       public SortedMap getMap () { return m_map; }
}
