/*
 * A dialog that walks the user through an offer in steps, each a child of a ViewAnimator. Step A
 * offers to view the offer or upgrade, step B to accept or learn more, and step C confirms.
 * Accepting turns on search through SettingsPrefs. Upgrading or learning more hands off to
 * AppActions and closes the dialog, while the OK and later buttons just close it.
 */
package com.solrefen.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewAnimator;

import com.solrefen.android.AppActions;
import com.solrefen.android.R;
import com.solrefen.android.animation.AnimationDirection;
import com.solrefen.android.animation.AnimationHelper;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

public final class SpecialOfferDialog extends Dialog implements View.OnClickListener {
	protected ViewAnimator animator;
	public boolean offerAccepted;
	private Step step;

	public SpecialOfferDialog(Context ctx, IBinder token) {
		// Built on the application context; the attached-dialog type plus the given token ties the
		// window to the caller's window, and a null token leaves the default token in place.
		super(ctx.getApplicationContext());
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		final Window window = this.getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		if (token != null) {
			lp.token = token;
		}
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // dialog
																			// input
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done before any handler calls SettingsPrefs, such as enableSearch.
		SettingsPrefs.init(getContext());
		this.offerAccepted = false;
		this.step = Step.A;

		final Window window = this.getWindow();
		// requestFeature must run before setContentView or Android throws; it is only requested
		// for a top-level window, one with no container.
		if (window.getContainer() == null) {
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}

		this.setContentView(R.layout.activity_special_offer);
		this.animator = (ViewAnimator) this.findViewById(R.id.view_animator);

		this.findViewById(R.id.special_offer_step_a_btn_view_offer).setOnClickListener(this);
		this.findViewById(R.id.special_offer_step_a_btn_upgrade).setOnClickListener(this);

		this.findViewById(R.id.special_offer_step_b_btn_accept).setOnClickListener(this);
		this.findViewById(R.id.special_offer_step_b_btn_learn_more).setOnClickListener(this);

		this.findViewById(R.id.special_offer_step_c_btn_ok).setOnClickListener(this);

		this.findViewById(R.id.wizard_btn_download_tablet_later).setOnClickListener(this);
	}
	
	public final void upgradeToPlus(View v) {
		AppActions.openRatingOrDialog(this.getContext(), null, "offer", false, v.getApplicationWindowToken());
		this.dismiss();
	}

	public final void viewSpecialOffer(View v) {
		this.step = Step.B;
		this.showStep(R.id.special_offer_step_b);
	}

	public final void acceptSpecialOffer(View v) {
		SettingsPrefs.enableSearch();
		
		this.showStep(R.id.special_offer_step_c);
	}
	
	/**
	 * Finds the animator child whose view id matches and switches to it with a scale animation; if
	 * no child matches, the current step stays on screen.
	 */
	private void showStep(int id) {
		for (int childIndex = 0; childIndex < this.animator.getChildCount(); childIndex++) {
			if (this.animator.getChildAt(childIndex).getId() == id) {
				AnimationHelper.switchViewWithScale(this.animator, childIndex, AnimationDirection.LEFT_RIGHT);
				return;
			}
		}
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.special_offer_step_a_btn_view_offer) {
			this.viewSpecialOffer(v);
		} else if (v.getId() == R.id.special_offer_step_a_btn_upgrade || v.getId() == R.id.special_offer_step_b_btn_learn_more) {
			this.upgradeToPlus(v);
		} else if (v.getId() == R.id.special_offer_step_b_btn_accept) {
			this.acceptSpecialOffer(v);
		} else if (v.getId() == R.id.wizard_btn_download_tablet_later || v.getId() == R.id.special_offer_step_c_btn_ok) {
			dismiss();
		}
	}

	enum Step {
		A, B, C, D
	}
	

}
