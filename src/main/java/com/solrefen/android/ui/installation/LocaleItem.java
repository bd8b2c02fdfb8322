/*
 * Holds one locale with its install, support, preference and download flags; items sort by each
 * locale's display name in its own language, through a shared Collator.
 */
package com.solrefen.android.ui.installation;

import java.text.Collator;
import java.util.Locale;

public class LocaleItem implements Comparable 
{
	public Locale   locale;
	public boolean isInstalled;
	public boolean isSupported;
	public boolean isPreferred;
	public boolean needsDownload;
	public boolean hasVersion;
	public boolean isExcluded;
	static Collator COLLATOR = Collator.getInstance();

	public LocaleItem(Locale locale) 
	{
		this.locale = locale;
	}

	public int compareTo(Object object) 
	{
		// An item with a null locale, such as a header, compares as smaller.
		if (locale == null) { return -1; }
		return COLLATOR.compare(locale.getDisplayName(locale), ((LocaleItem)object).locale.getDisplayName(((LocaleItem)object).locale));
	}
}
