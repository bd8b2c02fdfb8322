/*
 * Binds LocaleItem entries to the installer's language rows and tracks which locales are checked.
 * selectedLocales starts with each preferred item's locale, and the LanguageCheckListener that
 * getView attaches to every checkbox then updates it; getSelectedLocales returns that same live
 * list. Header items render as bold title rows with the other views hidden. Locale items show
 * name, country, a status summary and a checkbox, plus a store button handled by
 * MarketLinkListener when a pack must still be downloaded.
 */
package com.solrefen.android.ui.installation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrefen.android.ColorRes;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.InstalledPackages;
import com.solrefen.android.settings.ui.AItypeInputLanguageSelection;
import com.solrefen.language.LanguageManager;

import java.util.LinkedList;
import java.util.List;

/**
 * An adapter for the installer language list.
 */
public final class LanguageAdapter extends ArrayAdapter
{
	private final int layoutResId;
	private final Context context;
	private final LocaleItem[] items;
	/**
	 * Package-visible so LanguageCheckListener can change it directly; it holds Locale objects,
	 * not items.
	 */
	final List selectedLocales = new LinkedList();
	/**
	 * Shared by all rows and emptied with setLength(0) before each row's summary is built.
	 */
	private final StringBuilder summaryBuilder;
	private final Typeface boldTypeface;

	public LanguageAdapter(Context ctx, int res, LocaleItem[] items)
	{
		super(ctx, res, items);
		layoutResId = res;
		context = ctx;
		this.items = items;
		summaryBuilder = new StringBuilder();
		boldTypeface = Typeface.DEFAULT_BOLD;
		for(int i = 0; i < this.items.length; i++){
			LocaleItem li = this.items[i];
			if(li.isPreferred){
				selectedLocales.add(li.locale);
			}
		}
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null) 
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(layoutResId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(ViewIds.language_name);
			viewHolder.countryView = (TextView) convertView.findViewById(ViewIds.country_name);
			viewHolder.summaryView = (TextView) convertView.findViewById(ViewIds.language_summary);
			viewHolder.actionButton = (Button) convertView.findViewById(ViewIds.download_button);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(ViewIds.language_checkbox);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may have shown the other item type, so each branch resets every
		// visibility, colour and typeface that the other branch changes.
		LocaleItem li = items[position];
		if(li instanceof HeaderItem){
			convertView.setBackgroundColor(Color.WHITE);
			viewHolder.nameView.setText(((HeaderItem)li).titleResId);
			viewHolder.nameView.setTextColor(context.getResources().getColor(ColorRes.header_text));
			viewHolder.nameView.setTypeface(boldTypeface);
			viewHolder.countryView.setVisibility(View.GONE);
			viewHolder.summaryView.setVisibility(View.GONE);
			viewHolder.actionButton.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.countryView.setVisibility(View.VISIBLE);
			viewHolder.summaryView.setVisibility(View.VISIBLE);
			viewHolder.actionButton.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.nameView.setTextColor(Color.BLACK);
			viewHolder.nameView.setTypeface(Typeface.DEFAULT);
			viewHolder.nameView.setText(li.locale.getDisplayLanguage(li.locale));
			// The listener is swapped before setChecked, so any change event that setChecked fires
			// reaches this row's listener and already matches selectedLocales, leaving the list as
			// it is.
			viewHolder.checkBox.setOnCheckedChangeListener(new LanguageCheckListener(this, li));
			viewHolder.checkBox.setChecked(selectedLocales.contains(li.locale));
			// a custom country name from the table wins over the locale's own display country
			String display = li.locale.getDisplayCountry(li.locale);
			for(String[] row : AItypeInputLanguageSelection.countryDisplayNames){
				// Table rows are compared with the lower-cased language and country, and the first
				// matching row wins.
				if(row[0].equals(li.locale.getLanguage().toLowerCase()) && row[1].equals(li.locale.getCountry().toLowerCase())){
					display = row[2];
					break;
				}
			}
			viewHolder.countryView.setText(display);
			summaryBuilder.setLength(0);
			// English always gets its fixed text; otherwise an installed pack shows its version, a
			// downloadable one shows the download text, and anything else gets an empty summary.
			if("en".equals(li.locale.getLanguage()))
			{
				summaryBuilder.append(context.getResources().getString(StringIds.english_summary));
			}
			else if(li.hasVersion)
			{
				summaryBuilder.append(context.getResources().getString(StringIds.installed_version_summary)+" (version: "+
						InstalledPackages.getLanguagePackVersion(context, li.locale.getLanguage())+")");
			}
			else if(li.needsDownload)
			{
				summaryBuilder.append(context.getResources().getString(StringIds.download_available_summary));
			}
			viewHolder.summaryView.setText(summaryBuilder);

			// The button stays only when a download is needed and no version is installed, e.g.
			// needsDownload true with hasVersion false.
			if(!li.needsDownload || li.hasVersion)
			{
				viewHolder.actionButton.setVisibility(View.GONE);
				return convertView;
			}
			String packageSuffix = LanguageManager.normalizeLanguage(li.locale.getLanguage());
			Uri uri = Uri.parse("market://details?id=com.solrefen.android.lang."+packageSuffix);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets startActivity work from the adapter's context even when that context
			// is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			viewHolder.actionButton.setVisibility(View.VISIBLE);
			viewHolder.actionButton.setOnClickListener(new MarketLinkListener(this, intent));
		}

		return convertView;
	}

	public final List getSelectedLocales()
	{
		return selectedLocales;
	}

}
