/*
 * Opens the single file named on the command line in a hex editor shown in a frame, building the
 * GUI on the Swing event thread. open loads the file into the editor's document and registers a
 * save action under "File.Save" in the editor's action map. It then builds the File and Edit menus
 * by looking up actions by name in that map. The save action's listener is a HexEditorExample
 * holding the same editor, and it writes the document back through the editor's IO kit.
 */
package org.wellevia.example;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ActionMap;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.wellevia.swingext.action.DefaultAction;
import org.wellevia.swingext.gui.GuiItemFactory;
import org.wellevia.thex.HexEditor;

/**
 * Shows a file in a HexEditor, with a File and an Edit menu built from the editor's actions.
 * Call: java org.wellevia.example.HexEditorExample FILE
 */
public class HexEditorExample implements ActionListener {

    /**
     * The editor whose document actionPerformed saves; it is set once, in the constructor.
     */
    private HexEditor m_editor;

    public HexEditorExample(HexEditor editor) {
        m_editor = editor;
    }

    public static void main(final String[] args) {
        if (args.length != 1) {
            System.err.println("usage: java org.wellevia.example.HexEditorExample FILE");
            System.exit(1);
        }
        // A failed open prints the message and exits with status 1, the same status as a wrong
        // argument count.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    open(new File(args[0])).setVisible(true);
                } catch (IOException ioex) {
                    System.err.println("Cannot open " + args[0] + ": " + ioex.getMessage());
                    System.exit(1);
                }
            }
        });
    }

    /**
     * Builds the frame: the file goes through the editor's IO kit, File.Save into its action map,
     * whose actions make up the menus.
     */
    public static JFrame open(File file) throws IOException {
        HexEditor editor = new HexEditor();
        // The document is filled before any action or menu exists, so an IOException here reaches
        // main and no frame is created.
        editor.getIoKit().open(file, editor.getDocument());

        ActionMap map = editor.getActionMap();
        // A new instance wrapping the same editor is passed in as the listener, so Save acts on
        // this editor's document.
        map.put("File.Save", new DefaultAction(new HexEditorExample(editor), "File.Save", "Save", "Save the file", null,
                KeyStroke.getKeyStroke("ctrl S"), 's'));

        JMenuBar bar = new JMenuBar();
        JMenu menu = GuiItemFactory.createMenu("File", 'f');
        GuiItemFactory.createMenuItem(menu, map.get("File.Save"));
        bar.add(menu);
        menu = GuiItemFactory.createMenu("Edit", 'e');
        // Each name must match a key already present in the editor's action map.
        String[] edit = { "Edit.Undo", "Edit.Redo", "Edit.Cut", "Edit.Copy", "Edit.Paste", "Edit.SelectAll", "Edit.Find",
                "Edit.FindNext", "Edit.FindPrev", "Edit.Goto" };
        for (int i = 0; i < edit.length; i++) {
            GuiItemFactory.createMenuItem(menu, map.get(edit[i]));
        }
        bar.add(menu);

        JFrame frame = new JFrame(editor.toString());
        frame.setJMenuBar(bar);
        frame.getContentPane().add(editor);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(900, 500);
        return frame;
    }

    /**
     * File.Save writes the document back to its file.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // The checked IOException cannot leave actionPerformed, so it is shown in an error
            // dialog parented to the editor instead.
            m_editor.getIoKit().save(m_editor.getDocument());
        } catch (IOException ioex) {
            JOptionPane.showMessageDialog(m_editor, ioex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
