package com.solrefen.android.ui.installation;

import android.content.Intent;
import android.view.View;

/**
 * An intent listener for the language download links in the
 * installer.
 */
final class MarketLinkListener implements View.OnClickListener
{
	/**
	 * Opens the prepared store intent through the adapter's context.
	 */
	final LanguageAdapter adapter;
	private final Intent intent;

	MarketLinkListener(LanguageAdapter wizardAdapter, Intent intent) 
	{
		adapter = wizardAdapter;
		this.intent = intent;
	}

	public final void onClick(View v) 
	{
		adapter.getContext().startActivity(intent);
	}

}
