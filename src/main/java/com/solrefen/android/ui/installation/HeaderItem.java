package com.solrefen.android.ui.installation;

/**
 * A (typeless) locale item for use as a section header.
 */
public final class HeaderItem extends LocaleItem 
{
	public int titleResId;

	/**
	 * The locale is null; titleResId is a string resource shown as the row text.
	 */
	public HeaderItem(int titleResId) 
	{
		super(null);
		this.titleResId = titleResId;
	}
}
