package com.solrefen.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrefen.android.LayoutIds;

/**
 * The help screen of the main menu, shown as a dialog.
 */
public class AItypeDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.help_dialog);
	}

	public void close(View v) {
		finish();
	}
}
