package org.wellevia.swingext.mask;

import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.wellevia.util.StringHelper;

// 9 - digit, missing positions are filled with 0
// # - optional digit
// <space> - space separator
//
public class NumberValidator extends InputVerifier implements InputValidator 
{
	/**
	 * Each validator keeps the separators of its own locale, which setLocale sets.
	 */
	private char FRACTION = ','; 	
	private char THOUSANDSEP = '.'; 
	
	private String m_mask = "##.##9,99";
	private Exception m_ex;
	
	/**
	 * Keeps the default mask and does not call setLocale, so the separators stay ',' for the
	 * fraction and '.' for thousands.
	 */
	public NumberValidator() {}
	
	public NumberValidator(String mask) 
	{
		this(mask, Locale.getDefault());
	}
	
	public NumberValidator(String mask, Locale locale)
	{
		setLocale(locale);
		setMask(mask);
	}
	
	/**
	 * 
	 * @param  input component
	 * @return true if succeeded, otherwise false
	 * 
	 * The algorithm is:
	 * 1. Extract text from the component (inTxt is String value of input) 
	 * 2. Determine if input number is negative or not
	 * 3. Check that input is numeric
	 * 4. Find if input is masked already
	 * 5. If not masked try to apply the mask
	 * 6. Set the masked text on the component
	 * 
	 * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
	 */
	public boolean verify(JComponent input)
	{
		String inTxt;
		boolean isNeg = false;
		
		// 1.
		if(!(input instanceof JTextField)) 
			return false;
		
		JTextField txt = (JTextField)input;
		inTxt = txt.getText();
		if(inTxt == null || inTxt.length() == 0) 
			return true;
		
		// 2.
		if(inTxt.charAt(0) == '-')
		{
			inTxt = inTxt.substring(1);
			isNeg = true;
		}
		else if(inTxt.charAt(inTxt.length()-1) == '-')
		{
			inTxt = inTxt.substring(0, inTxt.length()-1);
			isNeg = true;
		}
		
		// 3.
		try
		{
			// Integer.parseInt also rejects values outside the int range, so overly long numbers
			// fail here with code 100.
			Integer.parseInt(StringHelper.baseOnly(inTxt));
		}
		catch(NumberFormatException nfex)
		{
			m_ex = new MaskException(MaskException.NOT_VALID_NUMBER);
			return false;
		}
		
		// 4.
		try
		{
			// A negative value is always re-masked so the minus ends up in front, even when it was
			// typed at the end; zero gets no sign.
			if(isMasked(inTxt) && !isNeg) return true;
			
			// 5.
			inTxt = (isNeg && !"0".equals(inTxt) ? "-" : "") + getMasked(inTxt);
			
			// 6.
			if(txt instanceof MaskedField)
				((MaskedField)txt).setTextWithMask(inTxt);
			else
				txt.setText(inTxt);
			
			return true;
		}
		catch(MaskException mex)
		{
			m_ex = mex;
			return false;
		}
	}
	
	// checks whether the text already fits the mask, aligned to the right
	private boolean isMasked(String txt) throws MaskException
	{
		int dif = m_mask.length() - txt.length();

		// value is longer than mask
		if(dif < 0) 
			return false;
		
		int mdx = m_mask.lastIndexOf(FRACTION);
		// mdx becomes the fraction length including its separator, e.g. 3 for "##.##9,99"; a text
		// no longer than that is never taken as masked.
		mdx = mdx == -1 ? 0 : m_mask.length() - mdx;

		// value not longer than the fraction part of the mask
		if(mdx >= txt.length())
			return false;

		for(int i=0; i<txt.length(); i++)
		{
			// The text is aligned to the right end of the mask, so text position i is checked
			// against mask position i+dif.
			if(!isValid(txt.charAt(i), i+dif))
				return false;
		}

		for(int i=0; i<dif; i++)
		{
			// mandatory digit not covered by the value
			if(m_mask.charAt(i) == '9') return false;
		}
		
		return true;
	}
	
	/**
	 * Only digits, '.', ',' and space are restricted; any other character passes at every mask
	 * position. '.' and ',' are literal here, not FRACTION and THOUSANDSEP.
	 */
	private boolean isValid(char c, int i)
	{
		char m = m_mask.charAt(i);

		if(Character.isDigit(c) && 
			m != '9' && 
			m != '#') return false;
		if(c == '.' && m != '.') return false;
		if(c == ',' && m != ',') return false;
		if(c == ' ' && m != ' ' && m != '#') return false;

		return true;
	}
	
	private String getMasked(String txt) throws MaskException
	{
		StringBuffer sb = new StringBuffer();
		String l_mask;
		int idx;
		
		// Without a fraction separator, a '.' is taken as one; with it, a '.' separates thousands.
		if(txt.indexOf(FRACTION) == -1)
			txt = txt.replace('.', FRACTION);
		
		int mdx = m_mask.lastIndexOf(FRACTION);
		// The text is split at its first separator, the mask at its last.
		idx = txt.indexOf(FRACTION) != -1 ? txt.indexOf(FRACTION) : txt.length();
		
		if(mdx != -1)
		{
			l_mask = m_mask.substring(0, mdx);
			
			sb.append(getRightPart(txt.substring(0, idx), l_mask));
			sb.append(getLeftPart(txt.substring(idx), m_mask.substring(mdx)));
		}
		else
		{
			l_mask = m_mask;
			sb.append(getRightPart(txt.substring(0, idx), l_mask));
		}
		
		return sb.toString();
	}
	
	// fills the fraction part from the left of its mask part
	private String getLeftPart(String part, String maskPart) throws MaskException
	{
		StringBuffer sb = new StringBuffer();
		// maskBefore maps positions in maskPart back to the whole mask for isValid.
		int maskBefore = m_mask.length() - maskPart.length();

		// Only maskPart.length() characters are taken, so surplus fraction digits are dropped, not
		// rounded: ",567" under ",99" gives ",56", and ",5" gives ",50".
		for(int mdx=0; mdx<maskPart.length(); mdx++)
		{
			if(mdx < part.length() &&
				isValid(part.charAt(mdx), maskBefore+mdx))
			{
				sb.append(part.charAt(mdx));
				continue;
			}
			
			char m = maskPart.charAt(mdx);
			if(m == FRACTION) 
				sb.append(FRACTION);
			else if(m == '9')
				sb.append('0');
			else if (m != '#')
				throw new MaskException(MaskException.NOT_VALID_NUMBER);
		}
		
		// A lone separator, as from a fraction of only optional digits with no input, becomes ""
		// so no dangling separator remains.
		if(sb.length() == 1 && sb.charAt(0) == FRACTION)
			return "";

		return sb.toString();
	}
	
	// aligns the integer part to the right of its mask part
	private String getRightPart(String part, String maskPart) throws MaskException
	{
		StringBuffer sb = new StringBuffer(part);
		int dif = maskPart.length() - part.length();
		
		if(dif < 0) 
			throw new MaskException(MaskException.VALUE_TO_LARGE);
		
		// Walks the mask from the right; dif drops whenever a mask position consumes no text
		// character, keeping idx on the next unconsumed one. E.g. "1234" under "##.##9" gives
		// "1.234", and "930" under "99:99" gives "09:30".
		for(int mdx=maskPart.length()-1; mdx >= 0; mdx--)
		{
			int idx = mdx - dif;
			if(idx >= 0 && isValid(part.charAt(idx), mdx))
			{
				continue;
			}
			
			char m = maskPart.charAt(mdx);
			// Separators go in only while text remains to their left, so no leading separator
			// appears.
			if(idx >= 0 && (m == THOUSANDSEP || m == ' '))
				sb.insert(idx+1, m);
			else if(m == '9' || 
					m == '#' || 
					m == THOUSANDSEP || 
					m == ' ')
			{
				if(m == '9')
					sb.insert(idx+1, '0');
				else if(idx >= 0 && m != '#')
					throw new MaskException(MaskException.NOT_VALID_NUMBER);
			}
			else
				sb.insert(idx+1, m);
			
			dif--;
		}
		
		// Inserted separators and zeros can still push the result beyond the mask.
		if(sb.toString().length() > maskPart.length())
			throw new MaskException(MaskException.VALUE_TO_LARGE);
		
		return sb.toString();
	}
	
	/**
	 * m_ex is null until verify or makeString has failed; call only after a failure.
	 */
	public String getErrorMessage() { return m_ex.getMessage(); }
	
	public String getString(String txt) { return getString(txt, Integer.class); }

	public String getString(String txt, Class c) 
	{ 
		if(txt == null) return null;
		
		boolean isNeg = false;
		
		if(txt != null && txt.length() > 0 && txt.charAt(0) == '-')
			isNeg = true;
		
		return (isNeg ? "-" : "") + getNumberAsString(txt, c);
	}
	
	public String makeString(String txt)
	{
		if(txt == null || txt.length() == 0) return txt;
		
		boolean isNeg = false;
		
		if(txt.charAt(0) == '-')
		{
			// number is negative
			txt = txt.substring(1);
			isNeg = true;
		}
		
		// With only optional digits in the mask, a value starting with 0 gives null.
		if(txt.charAt(0) == '0' && m_mask.indexOf('9') == -1)
		{
			return null;
		}
		
		// ensure all separators are the fraction separator
		txt = txt.replace('.', FRACTION);
		StringBuffer sb = new StringBuffer(txt);
		
		int dif = m_mask.indexOf(FRACTION);
		if(dif != -1 && txt.indexOf(FRACTION) == -1)
		{
			// when applying mask to value without fraction the fraction can
			// produce leading 0
			dif = m_mask.length() - dif;
			// For "##.##9,99" and "12345": fraction length 3, dif = 5-3+1 = 3, giving "123,45";
			// the last digits are taken as the fraction.
			dif = txt.length() - dif + 1; 
			
			// For short input such as "5" dif is -1, so zeros are prepended and the separator goes
			// after the first character.
			if(dif <= 0)
			{
				sb.insert(0, StringHelper.leftPad("0", "0", Math.abs(dif)+1));
				dif = 1;
			}
			
			if(dif >= 0) sb.insert(dif, FRACTION);
		}
		// fraction can become irrelevant when applying a mask without fraction
		// to a number with fraction 
		else if(dif == -1 && txt.indexOf(FRACTION) != -1)
		{
			// Without a fraction in the mask, the text's fraction is cut off, not rounded.
			sb.delete(Math.max(0, txt.indexOf(FRACTION)), txt.length());
		}
		
		// isValid accepts '-' anywhere, so in getRightPart the minus takes up one integer mask
		// position.
		if(isNeg) sb.insert(0, '-');
		
		try
		{return getMasked(sb.toString());}
		catch(MaskException mex)
		{
			m_ex = mex; 
			// On failure the prepared but unmasked text is returned and the exception kept for
			// getErrorMessage.
			return sb.toString();
		}
	}
	
	private String getNumberAsString(String txt, Class c)
	{
		if(txt == null || txt.length() == 0) return txt;
		String result = null;
		
		if(c == Integer.class 
			||
				c == Long.class
		) 
		{
			result = StringHelper.baseOnly(txt);
			// Beyond the range of the class NumberFormatException is thrown; leading zeros
			// disappear.
			result = String.valueOf(c == Long.class ? Long.parseLong(result) : Integer.parseInt(result));
		}
		else
		{
			int idx = txt.indexOf(FRACTION);
			if(idx != -1)
			{
				result = StringHelper.baseOnly(txt.substring(0, idx)) + txt.substring(idx);
				// The result always uses '.' as decimal point, whatever the locale.
				result = result.replace(FRACTION, '.');
			}
			else
				result = StringHelper.baseOnly(txt);
		}
		return result;
	}

	public String getLocalizedMessage() {
		return m_ex.getLocalizedMessage();
	}

	private void setLocale(Locale loc)
	{
		if("en".equals(loc.getLanguage()))
		{
			FRACTION = '.';
			THOUSANDSEP = ',';
		}
		else
		{
			FRACTION = ',';
			THOUSANDSEP = '.';
		}
	}
	
	private void setMask(String mask)
	{
		m_mask = mask;
	}
	
	protected void setException(MaskException mex)
	{
		m_ex = mex;
	}
}
