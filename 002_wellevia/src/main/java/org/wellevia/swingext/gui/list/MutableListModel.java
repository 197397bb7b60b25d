package org.wellevia.swingext.gui.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model over an ArrayList that stays null until data is first set or added. A null list reads
 * as size 0.
 */
public class MutableListModel extends AbstractListModel{

	ArrayList m_data;
	
	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		if (m_data == null) return null;
		return m_data.get(index);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return (m_data==null)?0:m_data.size();
	}

	public void setData(List l){
		// A null list empties the current data in place, and the view hears of the removed rows.
		if (l == null) {
		    if (m_data != null && !m_data.isEmpty()) {
		        int last = m_data.size() - 1;
		        m_data.clear();
		        fireIntervalRemoved(this, 0, last);
		    }
			return;
		}
		// Copies into a fresh list so the caller's list is never shared with the model.
		m_data = new ArrayList();
		m_data.addAll(l);
		fireContentsChanged(this, 0, m_data.size());
	}
	
	public void addData(Object data){
		if (m_data == null){
			m_data = new ArrayList();
		}
		m_data.add(data);
		
		// With two items already present, the third add fires the interval 2..2.
		fireIntervalAdded(this, m_data.size() - 1, m_data.size() - 1);
	}
	
	public Object[] getData(){
		if (m_data == null) return null;
		Object result[] = new Object[m_data.size()];
		m_data.toArray(result);
		return result;
	}
	
	public void removeData(int index){
		// An out-of-range index, or no data at all, is silently ignored.
		if (index >= 0 && m_data != null && index < m_data.size()){
			m_data.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}
	
	/**
	 * @see javax.swing.AbstractListModel#fireContentsChanged(java.lang.Object, int, int)
	 */
	public void fireContentsChanged(Object source, int index0, int index1) {
		// Made public so ExtMutableList can notify the view after replacing an item in place.
		super.fireContentsChanged(source, index0, index1);
	}
	
}
