package com.solrefen.android.ui.installation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.solrefen.android.AppActions;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.StyleIds;
import com.solrefen.android.settings.ui.AutoTextActivity;
import com.solrefen.android.settings.ui.SettingsMain;
import com.solrefen.android.ui.AItypeDialog;
import com.solrefen.android.ui.DialogButton;
import com.solrefen.android.ui.DialogHelper;
import com.solrefen.api.AItypeSdk;

import java.util.Random;

/**
 * The first window of the A.I.type app, serves as a main menu for the user
 */
public class AItypeMainWindow extends AItypeBaseWindow {

	/**
	 * Inflate the menu layout and animate its buttons
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(StyleIds.main_window_theme);
		super.onCreate(savedInstanceState);
		// The menu is inflated with no parent, so its root LayoutParams are ignored. It is
		// animated before being attached, so each animation starts when its button is first drawn.
		ViewGroup menuGroup = (ViewGroup) getLayoutInflater().inflate(LayoutIds.main_window, null);
		animateButtons(menuGroup);
		setContentView(menuGroup);
	}

	/**
	 * Animates the buttons in the menu.
	 * 
	 * @param group
	 *            : the container holding the buttons
	 */
	private void animateButtons(ViewGroup group) {
		// Each button scales from 0 to 1 around its centre with a bounce over 1000 ms, after a
		// random 500 to 899 ms delay. For example, nextInt returning 123 starts that button at 623
		// ms.
		Random rand = new Random(System.currentTimeMillis());
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button) {
				long delay = rand.nextInt(400) + 500;
				BounceInterpolator interpolator = new BounceInterpolator();
				Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setInterpolator(interpolator);
				animation.setStartOffset(delay);
				animation.setDuration(1000);
				child.setAnimation(animation);

			} else if (child instanceof ViewGroup) {
				// Nested groups are searched recursively, so buttons at any depth animate. Views
				// that are neither buttons nor groups are left alone.
				animateButtons((ViewGroup) child);
			}
		}
	}

	/**
	 * When we resume, make sure that the current A.I.type instance is activated
	 * and enabled
	 */
	@Override
	public void onResume() {
		super.onResume();
		// This check runs on every resume, so the wizard opens again each time the user returns
		// here while the keyboard is not activated.
		if (!ActivationVerifier.isSetAsDefault(this)) {
			// Start activation wizard
			Intent i = new Intent();
			i.setClass(this, ActivationWizard.class);
			startActivityForResult(i, requestCode);
		}
	}

	public final int requestCode = 5;

	/**
	 * When we get back to this activity, check if we should close the app
	 */
	@Override
	protected void onActivityResult(int returnedRequestCode, int resultCode, Intent data) {
		super.onActivityResult(returnedRequestCode, resultCode, data);
		// The result code is ignored. An "Active" extra of false closes the app and true keeps it
		// open. Data without the extra does nothing. Null data makes the app check activation
		// again.
		if (returnedRequestCode == requestCode) {
			if (data != null) {
				if (data.hasExtra("Active")) {
					// Intent from activation wizard
					if (!data.getBooleanExtra("Active", false)) {
						finish();
					}
				}
			} else {
				// Intent from some other activity
				if (!ActivationVerifier.isSetAsDefault(this)) {
					finish();
				}
			}
		}
	}

	public void sendFeedback(View v) {
		AppActions.sendFeedback(this);
	}

	/**
	 * Starts the {@link LanguageSelectionActivity} window
	 * 
	 * @param v
	 */
	public void openLanguageSelection(View v) {
		Intent intent = new Intent(AItypeMainWindow.this, LanguageSelectionActivity.class);
		startActivity(intent);
	}

	public void openSettings(View v) {
		Intent intent = new Intent(AItypeMainWindow.this, SettingsMain.class);
		startActivity(intent);
	}

	public void openAutoTextEditor(View v) {
		if (!AItypeSdk.isLicensed()) {
			DialogHelper.showDialog(this, null, StringIds.auto_text_unavailable_title,
					StringIds.auto_text_unavailable_message, DialogButton.Ok);
		} else {
			Intent intent = new Intent(AItypeMainWindow.this, AutoTextActivity.class);
			startActivity(intent);
		}
	}

	public void showHelpDialog(View v) {
		Intent intent = new Intent(AItypeMainWindow.this, AItypeDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
