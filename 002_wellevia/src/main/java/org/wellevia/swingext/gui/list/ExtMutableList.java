/*
 * A panel that shows a scrollable JList backed by a MutableListModel, with a fixed vertical
 * toolbar on its east side holding Add, Edit and Remove actions chosen by a bit mask. Data changes
 * go through the model's setData, addData and removeData, so the list hears of them. Any event
 * that reaches actionPerformed is re-fired to the panel's own ActionListeners with the panel as
 * source. Edit and Remove start disabled, and the inner ItemSelector enables them only while a row
 * is selected.
 */
package org.wellevia.swingext.gui.list;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.wellevia.swingext.action.ExtActionMap;

public class ExtMutableList extends JPanel implements ActionListener{
	/**
	 * Bit flags to be OR-ed together, e.g. ACTION_ADD | ACTION_REMOVE = 0x0003 shows Add and
	 * Remove but no Edit button.
	 */
	public static final int ACTION_ADD = 0x0001;
	public static final int ACTION_REMOVE = 0x0002;
	public static final int ACTION_EDIT = 0x0004;
	private JList m_list;
	private int m_availableActions;

	/**
	 * Constructor
	 */
	public ExtMutableList() {
		// All three flags together, 0x0007.
		this(ACTION_ADD | ACTION_REMOVE | ACTION_EDIT);
	}
	
	/**
	 * Constructor
	 * @param availableActions which actions are active on the buttonbar
	 */
	public ExtMutableList(int availableActions) {
		// Must be set before init(), which reads it to decide which buttons go on the toolbar.
		m_availableActions = availableActions;
		init();
	}
	
	public void setFixedCellWidth(int width){
		m_list.setFixedCellWidth(width);
	}
	
	public void setFixedCellHeight(int height){
		m_list.setFixedCellHeight(height);
	}
	
	public void setVisibleRowCount(int visibleRowCount){
		m_list.setVisibleRowCount(visibleRowCount);
	}
	
	/**
	 * Returns the model's own list, so changes made through it fire no list events; it is null
	 * until data has first been set or added.
	 */
	public List getData(){
		return ((MutableListModel) m_list.getModel()).m_data;
	}
	
	
	/**
	 * The model copies the elements into a new ArrayList, so later changes to l do not show in the
	 * list.
	 */
	public void setData(List l) {
		((MutableListModel)m_list.getModel()).setData(l);
	}

	/**
	 * A null list makes the model clear its existing list in place and fire a removed interval, so
	 * getData then returns an empty list.
	 */
	public void clearData(){
		((MutableListModel)m_list.getModel()).setData(null);
	}
	
	/**
	 * The model copies the wrapped array, so later writes to the array are not seen.
	 */
	public void setData(Object[] array) {
		setData(Arrays.asList(array));
	}
	
	/**
	 * add an Item
	 * @param o
	 */
	public void addItem(Object o) {
		((MutableListModel)m_list.getModel()).addData(o);
	}

	/**
	 * replace an Item at index
	 * @param o
	 */
	public void replaceItem(Object o, int index) {
		((MutableListModel)m_list.getModel()).m_data.set(index, o);
		((MutableListModel)m_list.getModel()).fireContentsChanged(m_list.getModel(), index, index);
	}
	
	/**
	 * remove an Item
	 * @param index
	 */
	public void removeItem(int index) {
		((MutableListModel)m_list.getModel()).removeData(index);
	}


	/**
	 * @param cellRenderer
	 */
	public void setCellRenderer(ListCellRenderer cellRenderer) {
		m_list.setCellRenderer(cellRenderer);
	}

	/**
	 * returns the selected Value
	 * @return
	 */
	public Object getSelectedValue() {
		return m_list.getSelectedValue();
	}

	/**
	 * returns the selected Index
	 * @return
	 */
	public int getSelectedIndex() {
		return m_list.getSelectedIndex();
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The event is rebuilt so that listeners see this panel as the source, not the original
		// source component.
		ActionEvent ne = new ActionEvent(this, e.getID(), e.getActionCommand());
		ActionListener[] listeners = getListeners(ActionListener.class);
		for (int i = 0; i < listeners.length; i++){
			listeners[i].actionPerformed(ne);
		}
	}

	public void addListSelectionListener(ListSelectionListener listener){
	  this.m_list.addListSelectionListener(listener);	
	}
	
	public void removeListSelectionListener(ListSelectionListener listener){
		  this.m_list.removeListSelectionListener(listener);	
	}
	
    public void addActionListener(ActionListener listener) {
		// Stored in JComponent's inherited listenerList, which actionPerformed reads back by
		// listener class.
		this.listenerList.add(ActionListener.class, listener);
	}
    
    public void removeActionListener(ActionListener listener) {
		this.listenerList.remove(ActionListener.class, listener);
	}


	/**
	 * initializes the panel
	 */
	private void init(){
		//init the resourcebundle
		ResourceBundle rs = ResourceBundle.getBundle("org.wellevia.swingext.resource.mutablelist");
		
		setLayout(new BorderLayout());

		// The data methods cast getModel() to MutableListModel, so this model type must stay.
		m_list = new JList(new MutableListModel());
		m_list.addListSelectionListener(this.new ItemSelector());
		add(new JScrollPane(m_list), BorderLayout.CENTER);
		
		ExtActionMap map = new ExtActionMap(this);
		// The action keys are the same strings later passed to getActionMap().get. The bundle must
		// hold every label and tooltip key, or getString throws MissingResourceException.
		map.addAction("ExtMutableList.Add",   rs.getString("ExtMutableList.Add"),   rs.getString("ExtMutableList.Add.Tooltip"),   "/org/wellevia/swingext/resource/Plus16.gif", "+", '+');
		map.addAction("ExtMutableList.Edit",  rs.getString("ExtMutableList.Edit"),  rs.getString("ExtMutableList.Edit.Tooltip"),  "/org/wellevia/swingext/resource/Edit16.gif", "+", '+');
		map.addAction("ExtMutableList.Remove",rs.getString("ExtMutableList.Remove"),rs.getString("ExtMutableList.Remove.Tooltip"),"/org/wellevia/swingext/resource/Minus16.gif","+", '+');
		// Installs the map so that getActionMap() returns these actions.
		setActionMap(map);
		
		JToolBar actions = new JToolBar(JToolBar.VERTICAL);
		actions.setFloatable(false);
		// Bit test against the mask: with 0x0005, Add and Edit are added and Remove is skipped.
		if ((m_availableActions & ACTION_ADD) == ACTION_ADD)
			actions.add(getActionMap().get("ExtMutableList.Add"));
		
		if ((m_availableActions & ACTION_EDIT) == ACTION_EDIT)
			actions.add(getActionMap().get("ExtMutableList.Edit"));
		
		if ((m_availableActions & ACTION_REMOVE) == ACTION_REMOVE)
			actions.add(getActionMap().get("ExtMutableList.Remove"));
		
		// Nothing is selected at start. Both actions are disabled even when their button was left
		// off the toolbar.
		map.get("ExtMutableList.Edit").setEnabled(false);
		map.get("ExtMutableList.Remove").setEnabled(false);
		
		add(actions, BorderLayout.EAST);
		// Keeps the layout from squeezing the toolbar below its preferred size.
		actions.setMinimumSize(actions.getPreferredSize());

	}
	
    public synchronized void setDropTarget(DropTarget dt) {
        super.setDropTarget(dt);
        // Also set on the inner list, so drops over the list area reach the same target.
        m_list.setDropTarget(dt);
    }
    
	public Object getPrototypeCellValue() {
		return m_list.getPrototypeCellValue();
	}
	
	public void setPrototypeCellValue(Object prototypeCellValue) {
		m_list.setPrototypeCellValue(prototypeCellValue);
	}
	
	/**
	 * Edit and Remove are enabled while a row is selected.
	 */
	class ItemSelector implements ListSelectionListener{

		/* (non-Javadoc)
		 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
		 */
		public void valueChanged(ListSelectionEvent e) {
			// Ignores the interim events of a drag-selection and acts only on the settled
			// selection.
			if (!e.getValueIsAdjusting()){
				// getSelectedIndex is -1 when nothing is selected.
				boolean selected = m_list.getSelectedIndex() >= 0;
				getActionMap().get("ExtMutableList.Edit").setEnabled(selected);
				getActionMap().get("ExtMutableList.Remove").setEnabled(selected);
			}
		}
		
	}
}
