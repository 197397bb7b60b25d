package org.wellevia.swingext.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/** 
 *   An implementation of a three-state checkbox. The new "indeterminate" 
 * state is intended to reflect an undefined or indeterminate state of 
 * the option/attribute represented by this checkbox. Clicking on the 
 * checkbox while it is in "indeterminate" state will simply move it into 
 * checked state.<br><br>
 */
public class TriStateCheckbox extends JCheckBox {

  /*
   * Implementation detail:
   * DefaultButtonModel is being extended to adjust it to the needs of 
   * three-state checkbox functionality. In particular, a new state 
   * "INDETERMINATE" has been added.
  */
  class TriStateModel extends DefaultButtonModel { 
    /**
     * Bit 5 lies just above the five state bits DefaultButtonModel defines (ARMED 1, SELECTED 2,
     * PRESSED 4, ENABLED 8, ROLLOVER 16), so it can share stateMask without clashing.
     */
    public final static int INDETERMINATE = 1 << 5;

    public boolean isIndeterminate() {
      return (stateMask & INDETERMINATE) != 0;
    }

    public void setIndeterminate(boolean indeterminate) {
      if(isIndeterminate() == indeterminate) {
        return;
      }
      if(indeterminate) {
        // Indeterminate and selected exclude each other. SELECTED is cleared directly in the mask,
        // so none of the item events that setSelected would send are fired.
        stateMask &= ~SELECTED; // clear Selected state of button
        stateMask |= INDETERMINATE;
      }
      else {
        stateMask &= ~INDETERMINATE;
      }
      fireStateChanged(); // always fire event
    }
    
    /**
     * DefaultButtonModel does not toggle selection by itself, so the toggle happens here on
     * release, before super.setPressed fires the ActionEvent, so action listeners read the new
     * state. A click on an indeterminate box therefore selects it and drops the indeterminate
     * bit.
     */
    public void setPressed(boolean pressed) {
      // Only the release of a pressed, enabled box while armed counts as a click. Releasing after
      // dragging off the box changes nothing.
      if(isEnabled() && isPressed() && !pressed && isArmed()) {
        setSelected(!isSelected());
        
        // A deselecting click leaves the bit alone, since indeterminate already implies not
        // selected.
        if(isSelected()) {
          stateMask &= ~INDETERMINATE;
        }
      }

      super.setPressed(pressed);
    } // setPressed()
  }
  
  /**
   * Helper class wraps icon attached to a checkbox so that a dash is
   * drawn across the checkbox when in "indeterminate" state.
   */
 class TriStateIcon implements Icon {
  private Icon m_delegate;
  
  public TriStateIcon(Icon delegate) {
   m_delegate = delegate;
  }

  public int getIconHeight() {
   return m_delegate.getIconHeight();
  }

  public int getIconWidth() {
   return m_delegate.getIconWidth();
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
   m_delegate.paintIcon(c, g, x, y);

   // Translating lets the dash use icon-relative coordinates. It is undone afterwards so later
   // painting with g is not shifted.
   g.translate(x, y);
   int h = getIconHeight();
   int w = getIconWidth();
   
   if(isIndeterminate()) {
    // Three one-pixel lines around the middle, the centre one a pixel longer at each end. For a
    // 13x13 icon: y 5, 6, 7 spanning x 3-9, 2-10, 3-9.
    g.drawLine(3, h / 2 - 1, w - 4, h / 2 - 1);
    g.drawLine(2, h / 2,     w - 3, h / 2);
    g.drawLine(3, h / 2 + 1, w - 4, h / 2 + 1);
   }
   g.translate(-x, -y);
  } // paintIcon()
 }

 
 public TriStateCheckbox(String text) {
   super(text);

   // The model must stay a TriStateModel because isIndeterminate casts to it.
   setModel(new TriStateModel());
   // Wraps the look-and-feel icon current at construction time.
   setIcon(new TriStateIcon(UIManager.getIcon("CheckBox.icon")));
  } 
 
 /**
  * Whether this checkbox has been selected.
  * @return boolean
  */
  public boolean isSelected() {
   return getModel().isSelected();
 }

 /**
  * Sets the selection state of this checkbox. 
  * @param selected <tt>true</tt> if this checkbox should be selected, <tt>false</tt> otherwise. 
  */  
 public void setSelected(boolean selected) {
   getModel().setSelected(selected);
 }
 
 /**
  * Whether this checkbox has been set to indeterminate state.
  * @return boolean
  */ 
 public boolean isIndeterminate() {
   return ((TriStateModel) getModel()).isIndeterminate();
 }

  /**
   * Sets the indeterminate state of this checkbox.
   * @param indeterminate <tt>true</tt> if this checkbox should be set 
   *  to indeterminate, <tt>false</tt> otherwise.  
   */ 
  public void setIndeterminate(boolean indeterminate) {
   ((TriStateModel) getModel()).setIndeterminate(indeterminate);
 }
}
