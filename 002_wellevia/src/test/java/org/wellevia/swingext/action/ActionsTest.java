/*
 * Checks three things, starting with ExtActionMap: its actions report their command to the map's
 * listener, its keys stay sorted and lookups fall back to a parent map. ExtInputMap must send a
 * key's command to its component. Menus built by GuiItemFactory must take their text, accelerator
 * and mnemonic from the action. m_heard collects the commands the map's listener receives.
 */
package org.wellevia.swingext.action;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;
import org.wellevia.swingext.gui.GuiItemFactory;

/**
 * Action maps, input maps and the menus built from their actions.
 */
class ActionsTest {

    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> m_heard = new ArrayList<String>();

    private ExtActionMap map() {
        ExtActionMap map = new ExtActionMap(e -> m_heard.add(e.getActionCommand()));
        // "b.two" is added before "a.one", so the sorted key order below cannot come from
        // insertion order.
        map.addAction("b.two", "Two", "second", null, "ctrl T", 't');
        map.addAction("a.one", "One", "first", null, null, 'o');
        return map;
    }

    @Test
    void actionsReportToTheirListenerStaySortedAndFallBackToTheParent() {
        ExtActionMap map = map();
        ExtActionMap.setDefaultSystemActions(map);
        // setDefaultSystemActions adds four keys; in string order the capitalised ones sort before
        // "a.one".
        assertArrayEquals(new Object[] { "Help.about", "Help.help", "System.exit", "System.preference", "a.one", "b.two" }, map.keys());
        assertEquals(KeyStroke.getKeyStroke("alt F4"), map.get("System.exit").getValue(Action.ACCELERATOR_KEY));

        map.get("b.two").actionPerformed(new ActionEvent(this, 0, "b.two"));
        map.get("Help.about").actionPerformed(new ActionEvent(this, 0, "Help.about"));
        // The default system actions report to the same listener as the map's own actions.
        assertEquals(List.of("b.two", "Help.about"), m_heard);

        Action inherited = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        };
        ActionMap parent = new ActionMap();
        parent.put("p", inherited);
        map.setParent(parent);
        assertSame(inherited, map.get("p"));
        // allKeys counts the six own keys plus the parent's "p", while keys above listed the own
        // ones only.
        assertEquals(7, map.allKeys().length);
    }

    static class Panel extends JPanel implements ActionListener {
        final List<String> heard = new ArrayList<String>();

        public void actionPerformed(ActionEvent e) {
            heard.add(e.getActionCommand());
        }
    }

    @Test
    void inputMapBindsAKeyToItsComponent() {
        Panel panel = new Panel();
        // The input map's action map gets a "refresh" action that calls the panel's own
        // actionPerformed.
        ExtInputMap input = new ExtInputMap(panel);
        input.put(KeyStroke.getKeyStroke("F5"), "refresh");
        assertEquals("refresh", input.get(KeyStroke.getKeyStroke("F5")));
        input.getActionMap().get("refresh").actionPerformed(new ActionEvent(panel, 0, "refresh"));
        assertEquals(List.of("refresh"), panel.heard);
    }

    @Test
    void menusShowTheActionsWithAcceleratorsAndMnemonics() {
        ExtActionMap map = map();
        JMenu menu = GuiItemFactory.createMenu("Edit", 'e');
        JMenuItem item = GuiItemFactory.createMenuItem(menu, map.get("b.two"));
        assertEquals(KeyEvent.VK_E, menu.getMnemonic());
        assertEquals("Two", item.getText());
        assertEquals(KeyStroke.getKeyStroke("ctrl T"), item.getAccelerator());
        assertEquals(KeyEvent.VK_T, item.getMnemonic());
        // The mnemonic 't' falls on the "T" at index 0 of "Two".
        assertEquals(0, item.getDisplayedMnemonicIndex());
        item.doClick();
        assertEquals(List.of("b.two"), m_heard);
    }
}
