/*
 * Carries one search request: the text to find, an optional replacement, and a position and
 * reference object that callers set after construction.
 */
package org.wellevia.swingext.find;

public class Find
{
	private String mFind;
	private String mReplace;
	private int mPosition;
	private Object mReference;

	public Find( String find )
	{
		mFind = find;
	}

	public Find( String find , String replace )
	{
		mFind = find;
		mReplace = replace;
	}

	public String getFind()
	{
		return mFind;
	}

	public String getReplace()
	{
		return mReplace;
	}

	public int getPosition()
	{
		return mPosition;
	}
	
	/**
	 * Gives the end offset using the replacement's length once one is set; e.g. position 5 with
	 * find "cat" gives 8, and with replace "tiger" gives 10.
	 */
	public int getEndPosition()
	{
		return mPosition + ( mReplace == null ? mFind.length() : mReplace.length() );
	}

	public void setPosition( int position )
	{
		mPosition = position;
	}

	public Object getReference()
	{
		return mReference;
	}

	public void setReference( Object reference )
	{
		mReference = reference;
	}

}
