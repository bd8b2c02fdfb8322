/*
 * Shows a non-cancelable upgrade offer whose pages are children of a ViewAnimator, with every
 * button routed through onClick. Viewing the special offer moves offerPhase from A to B and slides
 * to that page. Accepting the offer enables search in SettingsPrefs, logs it and slides to the
 * accepted page. Upgrading calls AppActions.openRatingOrDialog, logs and dismisses. Title and
 * message must be set before the dialog is first created, because only onCreate applies them.
 */
package com.solrefen.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.solrefen.android.AppActions;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.animation.AnimationDirection;
import com.solrefen.android.animation.AnimationHelper;
import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

public class UpgradeDialog extends Dialog implements View.OnClickListener {

	private String title;
	private String message;
	protected ViewAnimator animator;
	/**
	 * Sent as the phase name in each offer log; onCreate resets it to A.
	 */
	private Page offerPhase;	//what phase is the offer got to -- A-price, B-superior deal
	/**
	 * Sent with each offer log; setTitleAndMessage sets it to true.
	 */
	private boolean hasText;
	
	/**
	 * The dialog is built on the application context. The window token, when not null, attaches it
	 * to the caller's window, using the same window type and input-method flag as DialogHelper.
	 */
	public UpgradeDialog(Context context, IBinder token) {
		super(context.getApplicationContext());
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		Window window = getWindow();
        LayoutParams lp = window.getAttributes();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        
        if (token != null)
        	lp.token = token;
        
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsPrefs.init(getContext());
		UsageReporter.getInstance(getContext()).logSessionEvent(getContext(), UpgradeDialog.class.getName());
		hasText = false;
		offerPhase = Page.A;
		Window w = getWindow();
		// requestFeature must come before setContentView; it is only requested for a window
		// without a container.
		if(w.getContainer() == null){
			w.requestFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(LayoutIds.upgrade_dialog);
		animator = (ViewAnimator) findViewById(ViewIds.upgrade_animator);
		
		findViewById(ViewIds.view_offer_button).setOnClickListener(this);
		findViewById(ViewIds.upgrade_button).setOnClickListener(this);
		findViewById(ViewIds.accept_offer_button).setOnClickListener(this);
		findViewById(ViewIds.offer_upgrade_button).setOnClickListener(this);
		findViewById(ViewIds.done_button).setOnClickListener(this);
		findViewById(ViewIds.close_button).setOnClickListener(this);
		
		// The message is shown only when a title was set.
		if(title != null){
			((TextView)findViewById(ViewIds.upgrade_title)).setText(title);
			((TextView)findViewById(ViewIds.upgrade_message)).setText(message);
		}
	}
	
	public void upgradeToPlus(View v){
		// The clicked view's window token is handed on, so whatever AppActions opens can attach to
		// this dialog's window.
		AppActions.openRatingOrDialog(getContext(), null, "offer", false, v.getApplicationWindowToken());
		UsageReporter.getInstance(getContext());
		UsageReporter.logAItypeOffer(getContext(), offerPhase.name(), "single", false, true, hasText);
		dismiss();
	}
	
	public void viewSpecialOffer(View v){
		offerPhase = Page.B;
		slideToView(ViewIds.special_offer_page);
	}
	
	public void acceptSpecialOffer(View v){
		SettingsPrefs.enableSearch();
		UsageReporter.getInstance(getContext());
		UsageReporter.logAItypeOffer(getContext(), offerPhase.name(), "single", true, false, hasText);
		slideToView(ViewIds.offer_accepted_page);
	}
	
	/**
	 * Animates to the index of the child with the given id. An id with no matching child does
	 * nothing.
	 */
	private void slideToView(int id) {
		for (int i = 0; i < animator.getChildCount(); i++) {
			View child = animator.getChildAt(i);
			if (child.getId() == id) {
				AnimationHelper.switchViewWithScale(animator, i, AnimationDirection.LEFT_RIGHT);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == ViewIds.view_offer_button){
			viewSpecialOffer(v);
		} else if(id == ViewIds.upgrade_button || id == ViewIds.offer_upgrade_button){
			upgradeToPlus(v);
		} else if(id == ViewIds.accept_offer_button){
			acceptSpecialOffer(v);
		} else if(id == ViewIds.close_button || id == ViewIds.done_button){
			dismiss();
		}
	}
	
	/**
	 * Only stores the text, which onCreate applies. Calling this after creation does not update
	 * the views already shown.
	 */
	public final void setTitleAndMessage(String title, String message){
		this.title = title;
		this.message = message;
		this.hasText = true;
	}
}
