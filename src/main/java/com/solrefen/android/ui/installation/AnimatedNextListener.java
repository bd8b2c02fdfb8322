/*
 * Handles a next-button click by fading the wizard's step animator and next button to transparent
 * with one shared animation; FinishOnFadeOutListener, given this listener, handles the animation's
 * end.
 */
package com.solrefen.android.ui.installation;

import android.view.View;
import android.view.animation.Animation;

import com.solrefen.android.animation.AnimationHelper;

final class AnimatedNextListener implements View.OnClickListener 
{
	final WizardBase wizard;

	AnimatedNextListener(WizardBase wizardBase)
	{
		wizard = wizardBase;
	}
	
	public final void onClick(View v)
	{
		Animation anim = AnimationHelper.createFadeToAlphaAnimation(0);  
		anim.setAnimationListener(new FinishOnFadeOutListener(this));
		anim.setFillAfter(true); 
		wizard.stepAnimator.startAnimation(anim);
		wizard.nextButton.startAnimation(anim);
	}
}
