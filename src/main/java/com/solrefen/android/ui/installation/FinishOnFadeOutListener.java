package com.solrefen.android.ui.installation;

import android.view.animation.Animation;

/**
 * Closes the wizard when the next button's fade-out ends. The next button shows only on the
 * finished step, so the wizard returns the result that step set.
 */
final class FinishOnFadeOutListener implements Animation.AnimationListener {
	final AnimatedNextListener listener;

	FinishOnFadeOutListener(AnimatedNextListener listener) {
		this.listener = listener;
	}

	public final void onAnimationStart(Animation animation) {
	}

	public final void onAnimationEnd(Animation animation) {
		listener.wizard.finish();
	}

	public final void onAnimationRepeat(Animation animation) {
	}
}
