/*
 * Loads image icons from classpath resources through one shared cache keyed by path. For a
 * requested square size it keeps a smoothly scaled copy under a key such as "/img/a.png!16".
 */
package org.wellevia.swingext.gui;

import java.awt.Image;
import java.util.HashMap;

import javax.swing.ImageIcon;

public final class IconFactory {
	public static final int ICON_16 = 16;
	public static final int ICON_32 = 32;
	public static final int ICON_48 = 48;

	private static final IconFactory factory = new IconFactory();
	private HashMap icons = new HashMap();
	
	private IconFactory() {
	}
	
	public static final ImageIcon createIcon(String path) {
		return factory.loadIcon(path);
	}
	
	public static final ImageIcon createIcon(String path, int type) {
		ImageIcon icn = null;
		if((icn = (ImageIcon) factory.icons.get(path + "!" + type)) != null) {
			return icn;
		}
		
		icn = factory.loadIcon(path);
		// An icon that already has the requested size is returned unscaled and stays cached only
		// under its plain path; a missing resource gives null.
		if(icn != null && (icn.getIconWidth() != type || icn.getIconHeight() != type)) {
			Image img = icn.getImage().getScaledInstance(type, type, Image.SCALE_SMOOTH);
			icn = new ImageIcon(img);
			factory.icons.put(path + "!" + type, icn);
		}
		
		return icn;
	}
	
	private final ImageIcon loadIcon(String path) {
		ImageIcon icon = (ImageIcon) icons.get(path);

		if(icon == null) {
			// A path that is no resource gives null.
			java.net.URL url = getClass().getResource(path);
			icon = (url == null) ? null : new ImageIcon(url);
			
			if(icon != null) {
				icons.put(path, icon);
			}
		}
		
		return icon;
	}
}
