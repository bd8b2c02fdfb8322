package com.solrefen.android.ui.installation;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.solrefen.android.ViewIds;

/**
 * Base class for A.I.type opening wizards.
 * 
 * This class has the common buttons and views that can be found in the
 * A.I.type wizards, and handles basic automation for these buttons.
 * Automatically binds {@link AnimatedNextListener} to the next button.
 */
public abstract class WizardBase extends AItypeBaseWindow {

	private Button skipButton;
	private View headerView;
	private TextView titleView;
	private TextView subtitleView;
	Button nextButton;
	ViewAnimator stepAnimator;

	/**
	 * The argument is a layout resource passed to setContentView. Call this before any getter,
	 * which return null until then.
	 */
	protected final void setStepLayout(int layoutResId) {
		setContentView(layoutResId);
		stepAnimator = (ViewAnimator) findViewById(ViewIds.wizard_step_animator);
		// The first step also plays the animator's in-animation.
		stepAnimator.setAnimateFirstView(true);
		headerView = findViewById(ViewIds.wizard_header);

		titleView = (TextView) findViewById(ViewIds.wizard_title);
		subtitleView = (TextView) findViewById(ViewIds.wizard_subtitle);
		nextButton = (Button) findViewById(ViewIds.wizard_next_button);
		skipButton = (Button) findViewById(ViewIds.wizard_skip_button);
		// Setting another click listener on the next button replaces this one.
		nextButton.setOnClickListener(new AnimatedNextListener(this));

	}

	/**
	 * Scrolls the wizard's scroll view back to the top.
	 */
	protected void resetScroll() {
		View view = findViewById(ViewIds.wizard_scroll_view);
		// Layouts without a scroll view are allowed.
		if (view != null) {
			view.scrollTo(0, 0);
		}
	}

	/**
	 * Reset scrolling on gaining focus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs whenever the window gains focus, such as on return from system settings or after a
		// dialog closes, so overrides refresh their state here.
		if (hasFocus)
			resetScroll();
	}

	/**
	 * Access for the next step button.
	 * 
	 * @return The next step button
	 */
	public final Button getNextButton() {
		return nextButton;
	}

	/**
	 * Returns the step animator of that wizard. The step animator is the
	 * {@link ViewAnimator} which displays the different steps in the wizard.
	 * 
	 * @return The StepAnimator of that wizard.
	 */
	public final ViewAnimator getStepAnimator() {
		return stepAnimator;
	}

	/**
	 * Gets the skip button for that wizard.
	 * 
	 * @return The skip button of the wizard
	 */
	public final Button getSkipButton() {
		return skipButton;
	}

	protected final TextView getTitleView() {
		return titleView;
	}

	protected final TextView getSubtitleView() {
		return subtitleView;
	}

	protected final View getHeaderView() {
		return headerView;
	}
}
