/*
 * Shows one layout; downloadNow hands the view's window token to AppActions with the label
 * "wizard", then closes this step at once, whatever that call shows.
 */
package com.solrefen.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrefen.android.AppActions;
import com.solrefen.android.LayoutIds;

/**
 * The wizard's tablet step: offers the tablet edition's store page.
 */
public class TabletDownloadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.tablet_download);
	}

	public void downloadNow(View v) {
		AppActions.openRatingOrDialog(this, null, "wizard", false, v.getApplicationWindowToken());
		finish();
	}
}
