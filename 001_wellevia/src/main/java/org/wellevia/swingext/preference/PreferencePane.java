/*
 * Builds a Swing editor for a Properties object, with one labeled control per key laid out in
 * GridBagLayout rows. Keys can be split into tabs by the text before their first dot. Each
 * control's type comes from an explicit setting, from registered options, or from the key and
 * value text. Every control is named after its key, so findComponent and getValue can read it back
 * later. Listeners record in m_changed the keys whose shown value differs from the stored one; OK
 * and Apply write only those keys into the same Properties object, Undo rebuilds and Cancel
 * closes. Options, tabs, types, ignore patterns and the resource bundle must be set before the
 * pane is added to a container, since the controls are built at that moment.
 */
package org.wellevia.swingext.preference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.wellevia.collection.EntryImpl;
import org.wellevia.swingext.dialog.DialogHelper;
import org.wellevia.swingext.fontchooser.FontChooserPane;
import org.wellevia.swingext.form.Form;
import org.wellevia.swingext.form.FormAction;
import org.wellevia.swingext.gui.IconFactory;
import org.wellevia.swingext.util.FontHelper;
import org.wellevia.util.GuiHelper;
import org.wellevia.util.StringHelper;

public class PreferencePane extends JPanel implements Form
{
    /**
     * Control kinds returned by getComponentType and dispatched in setComponent. Both 0 and FIELD,
     * which no case handles, fall to the default branch and give a text field. Only COLOR, FONT,
     * FILE and LIST are public, though setPropertyType accepts any int.
     */
    private static final int CHECKBOX = 1;
    private static final int COMBOBOX = 2;
    public static final int COLOR = 3;
    public static final int FONT  = 4;
    private static final int FIELD = 5;
    public static final int FILE  = 6;
    public static final int LIST  = 7;
    
    /**
     * Either the JTabbedPane made in init or, when initValues ends with no tabs, the plain panel
     * that replaces it. findComponent searches from here, and addTabPane casts it to JTabbedPane.
     */
    private JComponent mMain;
    private ResourceBundle m_resource;
    /**
     * Sorted set of property keys whose control was edited; setProperties writes only these keys,
     * and isChanged reports whether any are present.
     */
    private TreeSet m_changed;
    private ValueChanged mValueChanged;
    private Properties m_prop;
    private ActionEventHandler mAeh;

    /**
     * Maps a property key to an Integer control kind set by setPropertyType; an entry here beats
     * every inferred rule in getComponentType.
     */
    private HashMap  propertyType = new HashMap();
    private boolean m_autoTab;
    /**
     * Maps a key prefix to its tab title, filled by addTab or makeTabs; null or empty means one
     * untabbed panel. As a HashMap its iteration order, and so the tab order, is neither sorted
     * nor insertion order.
     */
    private HashMap m_tabs;
    /**
     * Substrings; any key containing one of them gets no control at all.
     */
    private ArrayList m_ignore;
    
    private ImageIcon fileIcon;
    private ImageIcon plusIcon;
    private ImageIcon minusIcon;
    /**
     * Maps a key to its List of EntryImpl options, which makes that key a combo box unless an
     * explicit type or a boolean value wins first.
     */
    private HashMap m_options;
   
    /**
     * A fixed 64 by 16 solid swatch used as the icon of color buttons. getValue and
     * openColorChooser read its public color field, and a new pick replaces the whole icon rather
     * than changing this field.
     */
    private class ColorIcon extends ImageIcon
    {
        public static final int WIDTH = 64;
        public static final int HEIGHT = 16;
        
        public Color color;
        
        public ColorIcon(Color c)
        {
            color = c;
        }
        
        public int getIconHeight()
        {
            return HEIGHT;
        }
        
        public int getIconWidth()
        {
            return WIDTH;
        }
        
        public synchronized void paintIcon(Component c, Graphics g, int x, int y)
        {
            g.setColor(color);
            g.fillRect(x, y, WIDTH, HEIGHT);
        }
    }
    
    /**
     * Routes clicks on the chooser buttons and on the list add and remove buttons by their action
     * command. The list buttons reach their widgets through client properties set in setListPanel,
     * and they mark the list's key changed without comparing it to the stored value.
     */
    private class ActionEventHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(e.getActionCommand().equals("color"))
            {
                openColorChooser((JComponent)e.getSource());
            }
            else if(e.getActionCommand().equals("font"))
            {
                openFontChooser((JComponent)e.getSource());
            }
            else if(e.getActionCommand().equals("file"))
            {
                openFileChooser((JComponent)e.getSource());
            }
            else if(e.getActionCommand().equals("listadd"))
            {
                JButton b = (JButton)e.getSource();
                JTextField fld = (JTextField)b.getClientProperty("field");
                JList list = (JList)b.getClientProperty("list");
                ((DefaultListModel)list.getModel()).addElement(fld.getText());
                fld.setText("");
                m_changed.add(list.getName());
            }
            else if(e.getActionCommand().equals("listremove"))
            {
                JButton b = (JButton)e.getSource();
                JList list = (JList)b.getClientProperty("list");
                int selected = list.getSelectedIndex();
                // With no row selected the click does nothing and no key is marked.
                if(selected != -1)
                {
                    ((DefaultListModel)list.getModel()).remove(selected);
                    m_changed.add(list.getName());
                }
            }
        }
    }
    
    /**
     * Compares each edited component with the stored property, which may be missing, and adds or
     * removes its key, so undoing an edit by hand clears the mark again. Any exception is printed,
     * and m_changed stays as it was.
     */
    private class ValueChanged implements CaretListener, ChangeListener, ActionListener
    {
        /**
         * Fired on every caret move in text and file fields, so the comparison runs on each
         * keystroke and also on plain cursor moves.
         */
        public void caretUpdate(CaretEvent e)
        {
            try
            {
                JComponent comp = (JComponent)e.getSource();
                if(!getValue(comp).equals(m_prop.getProperty(comp.getName())))
                    m_changed.add(comp.getName());
                else
                    m_changed.remove(comp.getName());
            }
            catch(Exception pe) { pe.printStackTrace(); }
        }
        
        /**
         * Change events come from check boxes.
         */
        public void stateChanged(ChangeEvent e)
        {
            try
            {
                JComponent comp = (JComponent)e.getSource();
                if(!getValue(comp).equals(m_prop.getProperty(comp.getName())))
                    m_changed.add(comp.getName());
                else
                    m_changed.remove(comp.getName());
            }
            catch(Exception pe) { pe.printStackTrace(); }
        }
        
        /**
         * Action events come from combo boxes, including any that setSelectedIndex fires while
         * setComboBox preselects an item.
         */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                JComponent comp = (JComponent)e.getSource();
                if(!getValue(comp).equals(m_prop.getProperty(comp.getName())))
                    m_changed.add(comp.getName());
                else
                    m_changed.remove(comp.getName());
            }
            catch(Exception pe) { pe.printStackTrace(); }
        }
    }


    /**
     * Only stores the properties; no control exists until the pane is added to a container and
     * init runs.
     */
    public PreferencePane(Properties prop)
    {
        m_prop = prop;
    }
    
    /**
     * Builds all controls from the sorted keys. First comes a general panel holding keys with no
     * dot or with a prefix that has no tab, then one panel per tab holding the keys with exactly
     * that prefix. For example, with a tab for "net", the keys "name", "net.host" and "ui.size"
     * put name and ui.size under General and net.host in the net tab.
     */
    protected void initValues()
    {
        Set s = m_prop.keySet();
        TreeSet ts = new TreeSet(s);
        
        // With no stored properties, the keys come from registered options and explicit types
        // instead, and each control is built with a null value.
        if(ts.isEmpty())
        {
            if(m_options != null)
                ts.addAll(m_options.keySet());
            ts.addAll(propertyType.keySet());
        }
        
        // makeTabs sees the full key set before any filtering and adds a tab for each dotted
        // prefix it finds.
        if(isAutoTab())
            makeTabs(ts);
        
        JPanel pnl = new JPanel();
        pnl.setLayout(new GridBagLayout());
        pnl.setBorder(new EmptyBorder(5,5,5,5));
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(1,3,1,3);
        
        boolean componentSet = false;
        String key;
        Iterator it = ts.iterator();
        while(it.hasNext())
        {
            key = (String)it.next();
            
            if(isIgnorePattern(key))
                continue;
            
            int idx = key.indexOf('.');
            // with tabs, only keys without a prefix, or with a prefix that has no tab of its own,
            // go into the general panel
            if(m_tabs != null && idx != -1 && m_tabs.containsKey(key.substring(0, idx)))
                continue;
            
            String label = getResourceValue(key, key);
            setComponent(pnl, gbc, key, m_prop.getProperty(key), label);
            componentSet = true;
        }
        
        // Without tabs the general panel becomes mMain itself and replaces the JTabbedPane made in
        // init. With tabs, the general tab is added first, and only if at least one key landed in
        // it.
        if(m_tabs == null || m_tabs.isEmpty())
        {
            mMain = pnl;
        }
        else if(componentSet)
        {
            // The general tab title is looked up under "Preference.generalTitle", falling back to
            // "General".
            addTabPane(pnl, getResourceValue("Preference.generalTitle", "General"), null);
        }
        
        if(m_tabs != null && !m_tabs.isEmpty())
        {
            for(Iterator ittab = m_tabs.keySet().iterator(); ittab.hasNext();)
            {
                String tabKey = (String)ittab.next();
                
                pnl = new JPanel();
                pnl.setLayout(new GridBagLayout());
                pnl.setBorder(new EmptyBorder(5,5,5,5));
                
                gbc = new GridBagConstraints();
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = new Insets(1,3,1,3);
                
                // Each tab rescans every key. A key's prefix is the text before its first dot, so
                // "net.proxy.host" belongs to the "net" tab.
                for(it = ts.iterator(); it.hasNext();)
                {
                    key = (String)it.next();
                    
                    if(isIgnorePattern(key))
                        continue;
                    
                    int idx = key.indexOf('.');
                    if(idx != -1)
                    {
                        if(tabKey.equals(key.substring(0, idx)))
                        {
                            String label = getResourceValue(key, key);
                            setComponent(pnl, gbc, key, m_prop.getProperty(key), label);
                        }
                    }
                }
                
                // Tab titles are taken from m_tabs as they are, not through the resource bundle.
                addTabPane(pnl, (String)m_tabs.get(tabKey), null);
            }
        }
    }
    
    /**
     * Searches from mMain by name, which is the property key.
     */
    private JComponent findComponent(String name)
    {
        return findComponent(mMain, name);
    }
    
    /**
     * Descends into every JPanel not itself named name and returns the first other component
     * carrying that name, in add order. A list is matched through its JScrollPane by the name of
     * the viewport's view. A scroll pane match is kept in cmp while the loop goes on rather than
     * being returned at once.
     */
    private JComponent findComponent(Container root, String name)
    {
        Component[] cmps;
        JComponent cmp = null;
        
        cmps = root.getComponents();
        
        for(int i=0; i<cmps.length; i++)
        {
            if(cmps[i] instanceof JPanel && !name.equals(cmps[i].getName()))
            {
                cmp = findComponent((JPanel)cmps[i], name);
                if(cmp != null)
                    return cmp;
            }
            else if(cmps[i] instanceof JScrollPane && name.equals(((JScrollPane)cmps[i]).getViewport().getView().getName()))
            {
                cmp = (JComponent)((JScrollPane)cmps[i]).getViewport().getView();
            }
            else if(name.equals(cmps[i].getName()))
            {
                cmp = (JComponent)cmps[i];
                return cmp;
            }
        }
        
        return cmp;
    }
    
    /**
     * Turns a control into the string stored for its key: the text of a field, "true" or "false"
     * for a check box, the encoded font or the signed RGB int for a button, the list items joined
     * by "; ", or the selected option's key. Opaque white has RGB 0xFFFFFFFF and is stored as
     * "-1". Color.decode in setColorPanel turns that back into white, because the alpha bits are
     * dropped. Any other component type gives null.
     */
    private String getValue(JComponent cmp)
    {
        String value = null;
        
        if(cmp instanceof JTextField)
            value = ((JTextField)cmp).getText();
        else if(cmp instanceof JCheckBox)
            value = String.valueOf(((JCheckBox)cmp).isSelected());
        else if(cmp instanceof JButton)
        {
            JButton b = (JButton)cmp;
            // Any button other than a font button is taken as a color button, so its icon must be
            // a ColorIcon.
            if(b.getActionCommand().equals("font"))
                value = FontHelper.encode(b.getFont());
            else
                value = String.valueOf(((ColorIcon)b.getIcon()).color.getRGB());
        }
        else if(cmp instanceof JList)
        {
            value = getString(((DefaultListModel)((JList)cmp).getModel()).toArray());
        }
        else if(cmp instanceof JComboBox)
            value = ((EntryImpl)((JComboBox)cmp).getSelectedItem()).getKey();
        
        return value;
    }
    
    private String getValue(String key)
    {
        return getValue(findComponent(key));
    }
    
    
    /**
     * Writes each marked key with the value read back from its control and leaves other keys
     * untouched; m_changed is not cleared here, so the keys stay marked after Apply.
     */
    private void setProperties()
    {
        if(!m_changed.isEmpty())
        {
            String key;
            Iterator it = m_changed.iterator();
            while(it.hasNext())
            {
                key = (String)it.next();
                m_prop.put(key, getValue(key));
            }
        }
    }
    
    /**
     * Runs from firePropertyChange once the pane gets a parent. The listeners, the icons and
     * m_changed must exist before initValues, because the builders attach mValueChanged and mAeh
     * and use the icons. The Apply button is offered only when a resource bundle was registered,
     * and that bundle is handed to FormAction.
     */
    private void init()
    {
        setLayout(new BorderLayout());
        
        mValueChanged = new ValueChanged();
        
        mMain = new JTabbedPane(SwingConstants.TOP);
        
        mMain.setBorder(new EmptyBorder(5,5,5,5));
        
        mAeh = new ActionEventHandler();
        
        fileIcon = IconFactory.createIcon("/org/wellevia/images/Open16.gif");
        plusIcon = IconFactory.createIcon("/org/wellevia/images/Plus16.gif");
        minusIcon = IconFactory.createIcon("/org/wellevia/images/Minus16.gif");
        
        m_changed = new TreeSet();
        
        initValues();
        
        add(mMain, BorderLayout.CENTER);
        
        if(m_resource != null)
            add(new FormAction(this, FormAction.BTN_OK_CANCEL | FormAction.BTN_APPLY, m_resource), BorderLayout.SOUTH);
        else
            add(new FormAction(this, FormAction.BTN_OK_CANCEL), BorderLayout.SOUTH);
    }
    
    public void performApply()
    {
        setProperties();
    }
    
    /**
     * Writes the changes first and then closes, so the Properties object already holds the edits
     * when the window goes away.
     */
    public void performOk()
    {
        setProperties();
        close();
    }
    
    /**
     * Rebuilds the components from the stored properties, discarding edits that were not applied,
     * so nothing counts as changed. Without tabs initValues makes a new panel the main component,
     * so it replaces the old one.
     */
    public void performUndo()
    {
        remove(mMain);
        // With tabs, mMain is still the old JTabbedPane, so emptying it lets initValues add fresh
        // tabs to the same pane.
        mMain.removeAll();
        m_changed.clear();
        initValues();
        add(mMain, BorderLayout.CENTER);
        validate();
    }
    
    public void performCancel()
    {
        close();
    }
    
    /**
     * Handles both an internal frame and a top-level window; the pane must sit in a root pane when
     * this runs.
     */
    private void close()
    {
        if(getRootPane().getParent() instanceof JInternalFrame)
            ((JInternalFrame)getRootPane().getParent()).doDefaultCloseAction();
        else
            SwingUtilities.getWindowAncestor(this).dispose();
    }    
        
    protected void addTabPane(JPanel pnl, String title, Icon icon)
    {
        ((JTabbedPane)mMain).addTab(title, icon, pnl);
    }
    
    /**
     * Each builder adds its row or rows at gbc.gridy and leaves gbc at column 0, width 1, on the
     * next free row, so the next key starts a new row.
     */
    protected void setComponent(JPanel p, GridBagConstraints gbc, String key, String value, String label)
    {
        switch(getComponentType(key, value))
        {
            case CHECKBOX: setCheckBox(p, gbc, key, value, label); break;
            case COMBOBOX: setComboBox(p, gbc, key, value, label); break;
            case COLOR: setColorPanel(p, gbc, key, value, label); break;
            case FONT:  setFontPanel(p, gbc, key, value, label); break;
            case FILE: setFilePanel(p, gbc, key, value, label); break;
            case LIST: setListPanel(p, gbc, key, value, label); break;
            default: setTextField(p, gbc, key, value, label);
        }
    }
    
    /**
     * Sizes the field to the value length plus three columns, so "abc" gets 6 and an empty or null
     * value gets 10. The field spans grid columns 1 and 2, the columns that file and list rows
     * split between a field and a button.
     */
    protected void setTextField(JPanel p, GridBagConstraints gbc, String key, String value, String label)
    {
        JLabel lbl = new JLabel(label);
        lbl.setForeground(Color.black);
        
        JTextField fld = new JTextField();
        fld.setName(key);
        if(value != null && value.length() > 0)
            fld.setColumns(value.length() + 3);
        else
            fld.setColumns(10);
        
        fld.addCaretListener(mValueChanged);
        fld.setName(key);
        fld.setText(value);
        lbl.setLabelFor(fld);
        
        p.add(lbl, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        
        p.add(fld, gbc);
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy++;
    }
    
    /**
     * An empty value shows white; otherwise Color.decode parses it, accepting decimal, 0x, # and
     * leading-zero octal forms as Integer.decode does. The button has no ValueChanged listener, so
     * openColorChooser marks the key itself.
     */
    protected void setColorPanel(JPanel p, GridBagConstraints gbc, String key, String value, String label)
    {
        JLabel lbl = new JLabel(label);
        
        JButton btn = new JButton();
        Color c = Color.white;
        if(!StringHelper.isEmpty(value))
            c = Color.decode(value);
        btn.setIcon(new ColorIcon(c));
        btn.setName(key);
        btn.addActionListener(mAeh);
        btn.setActionCommand("color");
        
        p.add(lbl, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        p.add(btn, gbc);
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
    }
        
    /**
     * The text field and the chooser button share the key as name in the same panel.
     * openFileChooser relies on that to find the field from the button, and findComponent returns
     * the field because it is added first. The field gets its own ValueChanged instance, which
     * behaves like mValueChanged since the class keeps no state.
     */
    protected void setFilePanel(JPanel p, GridBagConstraints gbc, String key, String value, String label)
    {
        JLabel lbl = new JLabel(label);
        JTextField file = new JTextField();
        file.setColumns(32);
        file.setBorder(new BevelBorder(BevelBorder.LOWERED));
        file.setText(value);
        file.addCaretListener(new ValueChanged());
        file.setName(key);
        
        JButton btn = new JButton(fileIcon);
        btn.addActionListener(mAeh);
        btn.setName(key);
        btn.setActionCommand("file");
        
        p.add(lbl, gbc);
        gbc.gridx = 1;
        
        p.add(file, gbc);
        gbc.gridx = 2;
        
        p.add(btn, gbc);
        
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
    }
    
    /**
     * Takes two grid rows: the label, the entry field and the add button, then the scrolled list
     * with the remove button anchored to the top. The value is split by getList. Only the JList
     * carries the key as name, and it has no ValueChanged listener, so only the add and remove
     * buttons mark it changed.
     */
    protected void setListPanel(JPanel p, GridBagConstraints gbc, String key, String value, String label)
    {
        JPanel pnl = new JPanel();
        pnl.setLayout(new FlowLayout());
        
        JLabel lbl = new JLabel(label);
        JTextField entry = new JTextField();
        entry.setBorder(new BevelBorder(BevelBorder.LOWERED));
        
        JList list = new JList();
        DefaultListModel model = new DefaultListModel();
        list.setModel(model);
        list.setMinimumSize(new Dimension(80, 40));
        list.setName(key);
        list.setPrototypeCellValue(StringHelper.leftPad("M", "M", 16));
        list.setVisibleRowCount(5);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        if(value != null)
        {
            String[] items = getList(value);
            for(int i=0; i<items.length; i++)
                model.addElement(items[i]);
        }
        
        JScrollPane scroll = new JScrollPane(list);
        
        JButton add = new JButton(plusIcon);
        add.putClientProperty("field", entry);
        add.putClientProperty("list", list);
        add.addActionListener(mAeh);
        add.setActionCommand("listadd");
        
        JButton remove = new JButton(minusIcon);
        remove.putClientProperty("list", list);
        remove.addActionListener(mAeh);
        remove.setActionCommand("listremove");
        
        p.add(lbl, gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        p.add(entry, gbc);
        
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        p.add(add, gbc);
        
        gbc.gridy++;
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        p.add(scroll, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        p.add(remove, gbc);
        gbc.anchor = GridBagConstraints.WEST;
        
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
    }
    
    /**
     * The button shows the raw value as text, rendered in the font that Font.decode makes of it. A
     * pick from the font chooser replaces both with FontHelper.encode output. The button keeps
     * width 1 but fills its cell in both directions.
     */
    protected void setFontPanel(JPanel p, GridBagConstraints gbc, String key, String value, String label)
    {
        JLabel lbl = new JLabel(label);
        
        JButton btn = new JButton();
        btn.setFont(Font.decode(value));
        btn.setText(value);
        btn.setName(key);
        btn.addActionListener(mAeh);
        btn.setActionCommand("font");
                
        p.add(lbl, gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        
        p.add(btn, gbc);
        gbc.fill = GridBagConstraints.NONE;
        
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
    }
    
    /**
     * The label becomes the check box text, so column 0 of this row stays empty. Only "true", in
     * any letter case, selects it; null or any other text leaves it clear.
     */
    protected void setCheckBox(JPanel p, GridBagConstraints gbc, String key, String value, String label)
    {
        JCheckBox chk = new JCheckBox();
        chk.setName(key);
        chk.setText(label);
        chk.setSelected(new Boolean(value).booleanValue());
        chk.addChangeListener(mValueChanged);
        chk.setName(key);
        
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        
        p.add(chk, gbc);
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy++;
    }
    
    /**
     * Items are the EntryImpl list registered for the key, so setOptionsFor must have been called
     * for it.
     */
    protected void setComboBox(JPanel p, GridBagConstraints gbc, String key, String value, String label)
    {
        JComboBox cmb = new JComboBox(((List)m_options.get(key)).toArray());
        
        JLabel lbl = new JLabel(label);
        lbl.setForeground(Color.black);
        
        // The listener and the name are set before preselection, so any action event fired by
        // setSelectedIndex compares against the same key and finds it unchanged.
        cmb.addActionListener(mValueChanged);
        cmb.setName(key);
        
        // The item whose key is the stored value is preselected. If no item matches, the combo
        // keeps its initial selection.
        for(int i=0; i<cmb.getItemCount(); i++)
        {
            if(((EntryImpl)cmb.getItemAt(i)).getKey().equals(value))
            {
                cmb.setSelectedIndex(i);
                break;
            }
        }
        
        lbl.setLabelFor(cmb);
        p.add(lbl, gbc);
        gbc.gridx = 1;
        p.add(cmb, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
    }
    
    /**
     * Rules are tried in order and the first match wins. The order is: an explicit type; boolean
     * text in any case; registered options; "font" or "color" anywhere in the key with a value
     * GuiHelper accepts; then a value holding the platform file separator. For example, key
     * "ui.showGrid" with value "TRUE" becomes a check box even if options were registered for it.
     * "/tmp/log" on a system whose separator is "/" becomes a file row. Anything else returns 0, a
     * text field.
     */
    private int getComponentType(String key, String value)
    {
        int result = 0;
        if(propertyType.containsKey(key))
            result = ((Integer)propertyType.get(key)).intValue();
        else if(value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
            result = CHECKBOX;
        else if(keyHasOptions(key))
            result = COMBOBOX;
        else if(key.toLowerCase().indexOf("font") != -1 && GuiHelper.isFont(value))
            result = FONT;
        else if(key.toLowerCase().indexOf("color") != -1 && GuiHelper.isColor(value))
            result = COLOR;
        else if(value.indexOf(System.getProperty("file.separator")) != -1)
            result = FILE;
        
        return result;
    }
    
    private boolean keyHasOptions(String key)
    {
        if(m_options == null || m_options.get(key) == null)
            return false;
        
        return true;
    }

    /**
     * Passes every event on to super first. JComponent.addNotify fires "ancestor" with a null old
     * value, which is the moment init builds the controls.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) 
    {
        super.firePropertyChange(propertyName, oldValue, newValue);
        
        // builds the pane the first time it gets an ancestor
        if("ancestor".equals(propertyName) && oldValue == null)
            init();
    }
    
    /**
     * m_changed exists only after init, so this must not be called before the pane has been added
     * to a container.
     */
    public boolean isChanged()
    {
        return !m_changed.isEmpty();
    }
    
    /**
     * Starts the chooser at the button's current color. A null result, which JColorChooser returns
     * on cancel, leaves the button and m_changed untouched. Picking the same color again still
     * marks the key.
     */
    private void openColorChooser(JComponent c)
    {
        JButton target = (JButton)getTarget(c);
        
        Color color = JColorChooser.showDialog(this, "Pick a color", ((ColorIcon)target.getIcon()).color);
        
        if(color != null)
        {
            target.setIcon(new ColorIcon(color));
            m_changed.add(target.getName());
        }
    }
    
    /**
     * A null result leaves the button as it was; any other font replaces both the button font and
     * its text and marks the key.
     */
    private void openFontChooser(JComponent c)
    {
        JButton target = (JButton)getTarget(c);
        
        Font f = FontChooserPane.showDialog(this, target.getFont(), "Pick a font");
        
        if(f != null)
        {
            target.setFont(f);
            target.setText(FontHelper.encode(f));
            m_changed.add(target.getName());
        }
    }
    
    /**
     * Starts the chooser at the path in the field when that path exists; for a plain file,
     * JFileChooser opens its parent folder. Files and folders can both be picked, and the absolute
     * path replaces the field text.
     */
    private void openFileChooser(JComponent c)
    {
        JTextField target = (JTextField)_getTarget(c);
        
        JFileChooser jfc = new JFileChooser();
        if(target.getText() != null)
        {
            File f = new File(target.getText());
            if(f.exists())
                jfc.setCurrentDirectory(f);
        }
        
        jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        // Only an approved choice is written; Cancel keeps the field as it was.
        if(jfc.showOpenDialog(target) != JFileChooser.APPROVE_OPTION)
            return;
        
        File f = jfc.getSelectedFile();
        if(f != null)
        {
            target.setText(f.getAbsolutePath());
            m_changed.add(target.getName());
        }
    }
    
    /**
     * Returns the component stored under the "target" client property, or c itself. The builders
     * here set no such property, so the clicked button is its own target.
     */
    private Component getTarget(JComponent c)
    {
        if(c.getClientProperty("target") == null)
            return c;
        
        return (JComponent)c.getClientProperty("target");
    }
    
    // finds the sibling component that carries the same name as c
    private Component _getTarget(JComponent c)
    {
        // c must be named. Null comes back when no other child of the same parent shares the name.
        Container parent = c.getParent();
        Component child;
        
        for(int i=0; i<parent.getComponentCount(); i++)
        {
            child = parent.getComponent(i);
            if( child != null && !c.equals(child) && c.getName().equals(child.getName()) )
                return child;
        }
        
        return null;
    }

    /**
     * Replaces every earlier pattern with this one, while addIgnorePattern appends to the list.
     */
    public void setIgnorePattern(String pattern)
    {
        if(m_ignore == null)
            m_ignore = new ArrayList();
        else
            m_ignore.clear();
        
        m_ignore.add(pattern);
    }
    
    public void addIgnorePattern(String pattern)
    {
        if(m_ignore == null)
            m_ignore = new ArrayList();
        
        m_ignore.add(pattern);
    }
    
    /**
     * A literal substring test: pattern "pass" skips both "pass" and "db.password".
     */
    private boolean isIgnorePattern(String key)
    {
        if(m_ignore == null)
            return false;
        
        Iterator it = m_ignore.iterator();
        while(it.hasNext())
        {
            if(key.indexOf((String)it.next()) != -1)
                return true;
        }
        
        return false;
    }
    
    /**
     * Forces the control kind for a key, overriding inference. The int is not checked, and an
     * unknown kind reaches the default branch and gives a text field.
     */
    public void setPropertyType(String key, int type)
    {
        propertyType.put(key, new Integer(type));
    }
    
    /**
     * Each map key becomes an entry key, which is the value stored for the property, and its map
     * value becomes the entry's value. Items follow the map's iteration order, and a later call
     * for the same key replaces the earlier list.
     */
    public void setOptionsFor(String key, Map options)
    {
        if(m_options == null)
            m_options = new HashMap();
        
        List v = new ArrayList();
        Iterator it = options.keySet().iterator();
        
        String itm;
        while(it.hasNext())
        {
            itm = (String)it.next();
            v.add(new EntryImpl(itm, (String)options.get(itm)));
        }
        
        m_options.put(key, v);
    }
    
    
    /**
     * Each string serves as both the key and the value of its entry.
     */
    public void setOptionsFor(String key, String[] options)
    {
        if(m_options == null)
            m_options = new HashMap();
        
        List v = new ArrayList();
        for(int i=0; i<options.length; i++)
            v.add(new EntryImpl(options[i], options[i]));
        
        m_options.put(key, v);
    }
    
    /**
     * Each row gives the stored key at index 0 and the entry value at index 1, so each row needs
     * at least two elements.
     */
    public void setOptionsFor(String key, String[][] options)
    {
        if(m_options == null)
            m_options = new HashMap();
        
        List v = new ArrayList();
        for(int i=0; i<options.length; i++)
            v.add(new EntryImpl(options[i][0], options[i][1]));
        
        m_options.put(key, v);
    }
    
    /**
     * Enables resource lookups for labels and the general tab title, and makes init add an Apply
     * button.
     */
    public void registerResourceBundle(ResourceBundle resource)
    {
        m_resource = resource;
    }
    
    /**
     * Returns defaultValue when no bundle is registered or the bundle lacks the key. Controls use
     * the property key both as resource key and as fallback label.
     */
    protected String getResourceValue(String key, String defaultValue)
    {
        String label = defaultValue;
        if(m_resource != null)
        {
            try { label = m_resource.getString(key); }
            catch(MissingResourceException mrex) { }
        }
        
        return label;
    }
    
    /**
     * Splits on ";" and trims each piece; null in gives null out. StringTokenizer skips empty
     * pieces, so "a; b;;c" gives a, b and c, while a piece of only spaces becomes "". getString
     * joins with "; ", so that input is written back as "a; b; c".
     */
    public static final String[] getList(String s)
    {
        if(s == null)
            return null;
        
        StringTokenizer t = new StringTokenizer(s, ";");
        ArrayList v = new ArrayList();
        String[] list;
        
        while(t.hasMoreTokens())
            v.add(t.nextToken().trim());
        
        list = new String[v.size()];
        v.toArray(list);
        
        return list;
    }
    
    /**
     * An empty list gives an empty string.
     */
    private String getString(Object[] list)
    {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<list.length; i++)
        {
            if(i > 0)
                sb.append("; ");
            sb.append(list[i]);
        }
        
        return sb.toString();
    }
    
    public boolean isAutoTab()
    {
        return m_autoTab;
    }
    
    /**
     * When set, initValues calls makeTabs, so each dotted prefix gets a tab titled with the prefix
     * itself.
     */
    public void setAutoTab(boolean b)
    {
        m_autoTab = b;
    }
    
    /**
     * Keys whose text before the first dot equals forPrefix move from the general panel to this
     * tab.
     */
    public void addTab(String forPrefix, String label)
    {
        if(m_tabs == null)
            m_tabs = new HashMap();
        
        m_tabs.put(forPrefix, label);
    }
    
    /**
     * Adds a tab titled with the prefix for each key holding a dot. Titles already set by addTab
     * are kept, and a prefix that exactly equals an ignore pattern is skipped. For example,
     * "net.host" and "net.port" give one "net" tab, and "name" gives none.
     */
    protected void makeTabs(TreeSet s)
    {
        if(m_tabs == null)
            m_tabs = new HashMap();
        
        String key;
        Iterator it = s.iterator();
        while(it.hasNext())
        {
            key = (String)it.next();
            int idx = key.indexOf(".");
            String tabKey = key.substring(0, idx == -1 ? key.length() : idx);
            if( idx != -1 && m_tabs != null && !m_tabs.containsKey(tabKey) && (m_ignore == null || !m_ignore.contains(tabKey)) )
                m_tabs.put(tabKey, tabKey);
        }
    }
    
    /**
     * Returns the same Properties object it was given; OK and Apply write into it in place, and
     * Cancel writes nothing further.
     */
    public static Properties showDialog(Component parent, Properties p)
    {
        PreferencePane pane = new PreferencePane(p);
        
        DialogHelper.showDialog(parent, pane, "Preferences");
        
        return p;
    }

    /**
     * Same contract, shown in an internal frame with the given title and icon.
     */
    public static Properties showInternalDialog(Component parent, Properties p, String title, Icon icon)
    {
        PreferencePane pane = new PreferencePane(p);
        
        DialogHelper.showInternalDialog(parent, pane, title, icon);
        
        return p;
    }
}
