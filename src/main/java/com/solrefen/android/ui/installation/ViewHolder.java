/*
 * Caches one language row's child views so getView looks them up only on inflation.
 */
package com.solrefen.android.ui.installation;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

final class ViewHolder
{
	TextView nameView;
	TextView countryView;
	Button actionButton;
	TextView summaryView;
	CheckBox checkBox;
}
