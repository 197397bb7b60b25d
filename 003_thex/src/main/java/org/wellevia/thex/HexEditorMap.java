/*
 * Registers the hex editor's edit actions, each under the command name that the constructor's
 * listener dispatches on. Label, tooltip and icon are read from the thex resource bundle, and each
 * action also gets a keystroke and a mnemonic.
 */
package org.wellevia.thex;

import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import org.wellevia.swingext.action.ExtActionMap;

/**
 * Hex Editor Actions
 */
public class HexEditorMap extends ExtActionMap
{
	private ResourceBundle m_resource;
	
	
	public HexEditorMap(ActionListener listener)
	{
		// The listener goes to the superclass before init() adds any action.
		super(listener);
		init();
	}
	
	
	private void init()
	{
		// ResourceBundle.getBundle throws MissingResourceException if the bundle is absent, and
		// each getString below throws the same if its key is missing, so construction fails.
		m_resource = ResourceBundle.getBundle("org.wellevia.thex.resource.thex");
		
		// Keys follow the pattern action name plus ".Label", ".Tooltip" or ".Icon", so a new
		// action needs all three entries in the bundle.
		addAction("Edit.Undo", m_resource.getString("Edit.Undo.Label"), m_resource.getString("Edit.Undo.Tooltip"), m_resource.getString("Edit.Undo.Icon"), "ctrl Z", 'u');
		addAction("Edit.Redo", m_resource.getString("Edit.Redo.Label"), m_resource.getString("Edit.Redo.Tooltip"), m_resource.getString("Edit.Redo.Icon"), "ctrl Y", 'r');
		addAction("Edit.Cut", m_resource.getString("Edit.Cut.Label"), m_resource.getString("Edit.Cut.Tooltip"), m_resource.getString("Edit.Cut.Icon"), "ctrl X", 't');
		addAction("Edit.Copy", m_resource.getString("Edit.Copy.Label"), m_resource.getString("Edit.Copy.Tooltip"), m_resource.getString("Edit.Copy.Icon"), "ctrl C", 'c');
		addAction("Edit.Paste", m_resource.getString("Edit.Paste.Label"), m_resource.getString("Edit.Paste.Tooltip"), m_resource.getString("Edit.Paste.Icon"), "ctrl V", 'p');
		addAction("Edit.SelectAll", m_resource.getString("Edit.SelectAll.Label"), m_resource.getString("Edit.SelectAll.Tooltip"), m_resource.getString("Edit.SelectAll.Icon"), "ctrl A", 'a');
		addAction("Edit.Find", m_resource.getString("Edit.Find.Label"), m_resource.getString("Edit.Find.Tooltip"), m_resource.getString("Edit.Find.Icon"), "ctrl F", 'f');
		addAction("Edit.FindNext", m_resource.getString("Edit.FindNext.Label"), m_resource.getString("Edit.FindNext.Tooltip"), m_resource.getString("Edit.FindNext.Icon"), "F3", 'r');
		addAction("Edit.FindPrev", m_resource.getString("Edit.FindPrev.Label"), m_resource.getString("Edit.FindPrev.Tooltip"), m_resource.getString("Edit.FindPrev.Icon"), "shift F3", 'r');
		addAction("Edit.Goto", m_resource.getString("Edit.Goto.Label"), m_resource.getString("Edit.Goto.Tooltip"), m_resource.getString("Edit.Goto.Icon"), "ctrl G", 'g');
	}
	
}
