/*
 * Reuses the number masking with English separators, then reads the masked text back and checks it
 * as a time of day. Hours come before ':', minutes follow up to an optional '.', and seconds
 * follow the '.'; a value out of range fails and stores a message through setException.
 */
package org.wellevia.swingext.mask;

import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.wellevia.util.StringHelper;

public class TimeValidator extends NumberValidator
{
	public TimeValidator(String masked)
	{
		// The English locale makes '.' the fraction separator, so ':' stays a literal.
		super(masked, Locale.ENGLISH);
	}
	
	public TimeValidator()
	{
		super("99:99", Locale.ENGLISH);
	}
	
	@Override
	public boolean verify(JComponent input) 
	{
		boolean b = super.verify(input);
		
		// This reads the text that super.verify has already masked; empty text passes unchecked.
		if(b && !StringHelper.isEmpty(((JTextComponent)input).getText()))
		{
			String txt = ((JTextComponent)input).getText();
			int hh = Integer.parseInt(txt.substring(0, txt.indexOf(':'))); 
			int mm = Integer.parseInt(txt.substring(txt.indexOf(':')+1, txt.indexOf('.') == -1 ? txt.length() : txt.indexOf('.')));
			int ss = 0;
			// Seconds count only when a '.' is present; for example, "12:30.45" gives hh 12, mm
			// 30, ss 45.
			if(txt.indexOf('.') != -1)
			{
				ss = Integer.parseInt(txt.substring(txt.indexOf('.') == -1 ? txt.length() : txt.indexOf('.')+1, txt.length()));
			}
			
			// Hours go up to 24, minutes and seconds up to 59.
			if(hh > 24 || mm > 59 || ss > 59)
			{
				b = false;
				setException(new MaskException("Not a valid time"));
			}
		}
		
		return b;
	}
}
