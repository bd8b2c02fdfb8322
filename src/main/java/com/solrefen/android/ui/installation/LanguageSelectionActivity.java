/*
 * Lets the user pick keyboard languages from a list. The list is rebuilt in onResume from
 * LocaleListBuilder, replacing the content of the base window's animated region, and the choice is
 * saved in onPause as a comma-separated string of locale names.
 */
package com.solrefen.android.ui.installation;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.animation.AnimationHelper;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

import java.util.List;
import java.util.Locale;

/**
 * Multiple language selection window of the A.I.type app, allows the user to
 * set his languages
 */
public class LanguageSelectionActivity extends AItypeBaseWindow {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The settings store is initialised here, before onResume reads it through
		// LocaleListBuilder.
		SettingsPrefs.init(this);
	}

	/**
	 * Created in onResume and read in onPause to collect the checked locales.
	 */
	private LanguageAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();

		LocaleListBuilder builder = new LocaleListBuilder(this);
		// Clearing the animator first means each resume shows one fresh list with the current
		// selection, not a stack of lists.
		contentAnimator.removeAllViews();
		List<LocaleItem> languageItems = builder.getLanguageItems();
		final ListView listView = new ListView(this);
		listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// A transparent cache hint and selector stop the list painting a background when scrolled
		// or pressed.
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(0));
		listView.setLongClickable(false);

		adapter = new LanguageAdapter(this, LayoutIds.language_list_item,
				languageItems.toArray(new LocaleItem[languageItems.size()]));
		listView.setAdapter(adapter);
		contentAnimator.addView(listView);
		Animation inAnim = AnimationHelper.createSlideAnimation(500, new BounceInterpolator());
		contentAnimator.setInAnimation(inAnim);
		// Without animating the first view, the only child would appear without the 500 ms
		// bouncing slide.
		contentAnimator.setAnimateFirstView(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		final StringBuilder languages = new StringBuilder();
		List<Locale> selectedLocales = adapter.getSelectedLocales();
		// Each locale is followed by a comma, and the final comma is cut off below. For example,
		// en_US and fr give "en_US,fr," and then "en_US,fr".
		for (int i = 0; i < selectedLocales.size(); ++i) {
			languages.append(selectedLocales.get(i).toString()).append(",");
		}
		// If nothing is selected, nothing is saved and the stored languages stay as they were.
		if (languages.length() > 0) {
			SettingsPrefs.saveSelectedLanguages(this,languages
					.substring(0, languages.lastIndexOf(",")),false);
		}

	}

}
