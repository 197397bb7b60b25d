package org.wellevia.swingext.mask;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.wellevia.util.StringHelper;

//
// Generic field for string input. The mask helps to enforce
// pattern of the input. There are different options will 
// mask entrance:
//
// @ - any character except space
// ? - any character, optional at the end
// 9 - numeric only
// A - alphabetic
// all other characters are considered as constant
// 
// Alignment. If mask starts with > then entered text will be 
// right aligned.
// 
public class TextValidator extends InputVerifier implements InputValidator 
{
	/**
	 * Stored without the leading '>'; null turns verification off.
	 */
	private String m_mask;
	private Exception m_ex;
	private boolean m_alignRight;

	public TextValidator(String mask)
	{
		// mask with right alignment
		if(mask != null && mask.length() != 0 && mask.charAt(0) == '>')
		{
			m_alignRight = true;
			mask = mask.substring(1);
		}
		m_mask = mask;
	}

	public boolean verify(JComponent input) 
	{
		if(m_mask == null) return true;
		
		if(!(input instanceof JTextField)) 
			return false;
		
		String inTxt;
		
		JTextField txt = (JTextField)input;
		inTxt = txt.getText();

		if(inTxt == null || inTxt.length() == 0) 
			return true;
		
		// Pads to the number of input positions (5 for "999-99"), not the full mask length, since
		// getMasked adds the literals.
		if(m_alignRight && inTxt.length() < m_mask.length())
		{
			inTxt =StringHelper.leftPad(inTxt, " ", getMaskElementLength());
		}
		
		// 1. check entered string masking
		try
		{
			if(isMasked(inTxt)) return true;
			
			// 2. mask the entered text
			inTxt = getMasked(inTxt);
			if(txt instanceof MaskedField)
				((MaskedField)txt).setTextWithMask(inTxt);
			else
				txt.setText(inTxt);

			return true;
		}
		catch(MaskException mex)
		{
			m_ex = mex;
		}
		return false;
	}
	
	/**
	 * The entered characters are checked from the left; mask positions past the text must be
	 * optional, so a short text missing a mandatory position or a literal is not masked.
	 */
	private boolean isMasked(String txt) throws MaskException
	{
		if(txt.length() > m_mask.length())
			throw new MaskException(MaskException.DOESNT_COMPLY);
		
		for(int i=0; i<txt.length(); i++)
		{
			if(!isValid(txt.charAt(i), i)) return false;
		}
		for(int i=txt.length(); i<m_mask.length(); i++)
		{
			if(m_mask.charAt(i) != '?') return false;
		}

		return true;
	}

	/**
	 * Digits fit only @, ? and 9; letters only @, ? and A; space only ? or a literal space, or any
	 * wildcard of a right aligned mask, which is padded with spaces; any other character must
	 * equal the literal or sit at a wildcard.
	 */
	private boolean isValid(char c, int i)
	{
		char m = m_mask.charAt(i);
		
		if(Character.isDigit(c) && 
				m != '@' && 
				m != '?' && 
				m != '9')
			return false;
		
		if(Character.isLetter(c) && 
				m != '@' && 
				m != '?' && 
				m != 'A')
			return false;
		
		if(c == ' ' && m != '?' && m != ' ' && !m_alignRight)
			return false;
		
		if(c != m &&
				m != '@' &&
				m != '?' &&
				m != '9' &&
				m != 'A')
			return false; 
		
		return true;
	}
	
	private String getMasked(String txt) throws MaskException
	{
		StringBuffer sb = new StringBuffer();
		
		// A text as long as the mask that failed isMasked has no room for literals.
		if(txt.length() >= m_mask.length())
			throw new MaskException(MaskException.DOESNT_COMPLY);
		
		// dif counts inserted literals, so i-dif is the text position. E.g. "12345" under "999-99"
		// gives "123-45".
		int dif = 0;
		for(int i=0; i<m_mask.length(); i++)
		{
			char m = m_mask.charAt(i);
			
			// A character fitting no wildcard is dropped and that position stays empty; only
			// running out exactly at a mandatory position throws, so "123" fails under "999-99".
			if(i-dif < txt.length() &&
				isValid(txt.charAt(i-dif), i))
			{
				sb.append(txt.charAt(i-dif));
			}
			else if(m == '@' || 
					m == '9' || 
					m == 'A' || 
					m == '?')
			{
				// entered text ended on a mandatory mask element
				if(i-dif == txt.length() && m != '?')
					throw new MaskException(MaskException.DOESNT_COMPLY);
			}
			else
			{
				sb.append(m);
				dif++;
			}
		}
		
		return sb.toString();
	}
	
	public String getErrorMessage() { return m_ex.getMessage(); }
	
	public String getString(String txt) {
		return getString(txt, String.class);
	}

	/**
	 * The class argument is ignored.
	 */
	public String getString(String txt, Class c) { 
		return StringHelper.baseOnly(txt); 
	}
	
	public String getLocalizedMessage() {
		return m_ex.getLocalizedMessage();
	}
	
	private int getMaskElementLength()
	{
		int cnt = 0;
		
		for(int i=0; i<m_mask.length(); i++)
		{
			char c = m_mask.charAt(i);
			if(c == '?' || c == '9' || c == '@' || c == 'A') cnt++;
		}
		
		return cnt;
	}

}
