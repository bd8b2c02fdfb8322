/*
 * A popup window whose buttons carry a ButtonAction tag. Depending on that tag, a click opens the
 * upgrade screen, closes the popup, does nothing, or closes it and opens a share chooser for user
 * feedback.
 */
package com.solrefen.android.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solrefen.android.R;

import unnamed.MessageViewListener;
import unnamed.UpgradeLauncher;

public final class MessageView extends PopupWindow implements View.OnClickListener {

	private MessageViewListener actionListener;
	private Button button;
	public Context context;
	
	public static enum ButtonAction {
		BUY, CLOSE, LATER, OK, LINK
	}
	
	@Override
	public final void onClick(View v) {
		// Clicks are ignored unless both button and actionListener are set; tags are matched by
		// identity, which works because they are enum constants.
		if (button != null && actionListener != null) {
			if (v.getTag() == ButtonAction.BUY) {
				UpgradeLauncher.showUpgrade(context, "msgView", v.getApplicationWindowToken());
			} else if (v.getTag() == ButtonAction.CLOSE || v.getTag() == ButtonAction.OK) {
				dismiss();
			} else if (v.getTag() == ButtonAction.LATER) {
				// no action
			} else if (v.getTag() == ButtonAction.LINK) {
				dismiss();
				
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@company.example"});
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "User feedback for "+context.getResources().getString(R.string.english_ime_name));
				i.setType("plain/text");
				Intent c = Intent.createChooser(i, "Send your feedback with:");
				// Both the send intent and the chooser get the new-task flag, which Android
				// requires when an activity is started from a context that is not an Activity.
				c.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(c);
			}
		}
	}

}
