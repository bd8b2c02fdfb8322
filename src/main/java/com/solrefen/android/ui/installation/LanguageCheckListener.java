/*
 * Keeps the adapter's shared selectedLocales list in step with one row's checkbox: checking adds
 * the row's locale, and unchecking removes it.
 */
package com.solrefen.android.ui.installation;

import android.widget.CompoundButton;

import java.util.Locale;

final class LanguageCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final LanguageAdapter adapter;
	final Locale locale;
	
	LanguageCheckListener(LanguageAdapter adapter, LocaleItem localeItem)
	{
		this.adapter = adapter;
		locale = localeItem.locale;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if(isChecked){
			// The contains check keeps each locale in the list at most once.
			if(!adapter.selectedLocales.contains(locale)){
				adapter.selectedLocales.add(locale);
			}
		}else{
			adapter.selectedLocales.remove(locale);
		}
		
	}

}
