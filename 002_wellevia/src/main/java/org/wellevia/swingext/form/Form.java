/*
 * Callbacks a FormAction button bar invokes, plus the root pane for its default button.
 */
package org.wellevia.swingext.form;

import javax.swing.JRootPane;

public interface Form{
       public void performApply ();
       public void performOk ();
       public void performUndo ();
       public void performCancel ();
       public JRootPane getRootPane ();
}
