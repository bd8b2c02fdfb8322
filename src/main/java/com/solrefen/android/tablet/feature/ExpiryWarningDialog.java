/*
 * Trial-expiry warning dialog shown over a given window token, with a close button and an upgrade
 * button. The constructor builds the message from the remaining time. onCreate initializes the
 * settings preferences, logs a session event named after this class, inflates the popup layout and
 * connects both buttons to listeners that hold this dialog.
 */
package com.solrefen.android.tablet.feature;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.tablet.R;

import java.text.MessageFormat;

public class ExpiryWarningDialog

extends Dialog

{

private String message;

/**
 * Dialog that informs user that the trial is about to expire, with an option
 * to press in the Upgrade button
 */
public ExpiryWarningDialog(Context context, IBinder binder, long expiryTime)
{
	// The application context lets the dialog be built from a non-activity caller. The window type
	// and token set below decide what window it attaches to.
	super(context.getApplicationContext());

	setCancelable(true);
	setCanceledOnTouchOutside(false);

	Window window = getWindow();
	WindowManager.LayoutParams lp = window.getAttributes();
	lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
	// With a null binder, the window keeps whatever token it already had.
	if (binder != null)
	{
	lp.token = binder;
	}
	window.setAttributes(lp);
	window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	// Counts whole days left, truncated. For example, 60 hours left gives 60 / 24 = 2, which shows
	// as "2 days".
	long daysLeft = (expiryTime - System.currentTimeMillis()) / 1000 / 60 / 60 / 24;

	String days = "";
	if (daysLeft > 0)
	{
		days = daysLeft + " days";
	}
	// Less than one full day left, or an expiry already passed, both show "few minutes".
	if (days.length() == 0)
	{
		days = "few minutes";
	}

	message = MessageFormat.format("Your trial version will expire in {0}.", days);
}

@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	SettingsPrefs.init(this.getContext());
	UsageReporter.getInstance(getContext()).logSessionEvent(getContext(),
															ExpiryWarningDialog.class.getName());

	Window window = getWindow();
	final Window container = window.getContainer();
	// requestFeature must run before setContentView, which is why the title is removed first.
	if (container == null)
	{
			// Request no title only for dialogs without a container window
		window.requestFeature(Window.FEATURE_NO_TITLE);
	}
	setContentView(R.layout.aitype_popup_a);
	((TextView) findViewById(R.id.aitype_popup_header)).setText(this.message);
	((TextView) findViewById(R.id.aitype_popup_message)).setText("In order to keep using the keyboard you will need to upgrade to the full version.");
	findViewById(R.id.aitype_popup_btn_a).setOnClickListener(new ExpiryWarningCloseListener(this));
	findViewById(R.id.aitype_popup_btn_b).setOnClickListener(new ExpiryWarningUpgradeListener(this));
}

}
