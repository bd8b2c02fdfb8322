/*
 * Horizontal overlay that splits its width 7 to 3 between a scrolling message and an "Upgrade"
 * button, both hidden until touched. A touch while they are hidden fades both in, starts the
 * scrolling, sets the expired flag, and schedules message 1 on the hide handler 20 seconds later.
 * That handler fades them out and clears the flag. The button opens the rating flow only while the
 * flag is set.
 */
package com.solrefen.android.tablet.feature;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solrefen.android.AppActions;
import com.solrefen.android.tablet.R;
import com.solrefen.android.ui.ScrollingTextview;

public class PerspexedCandidateView extends LinearLayout implements OnClickListener {

	ScrollingTextview candidateText;
	Button upgradeButton;
	/**
	 * True while the message and button are showing; the hide handler clears it.
	 */
	boolean expired;
	Animation fadeOutAnimation;
	/**
	 * This view is passed twice, and the handler keeps the first.
	 */
	Handler hideHandler = new PerspexedCandidateHandler(this, this);
	private Animation fadeInAnimation;

	public PerspexedCandidateView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);

		setOrientation(HORIZONTAL);
		// A weight sum of 10 with weights 7 and 3 gives the text 70% and the button 30%. Zero
		// widths let the weights decide.
		setWeightSum(10.0f);

		candidateText = new ScrollingTextview(paramContext);

		ViewGroup.LayoutParams layout = new LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, 7.0f);

		((LinearLayout.LayoutParams) layout).gravity = Gravity.BOTTOM;
		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, 3.0f);
		buttonLayout.gravity = Gravity.RIGHT;
		candidateText.setLayoutParams(layout);
		candidateText.setGravity(Gravity.CENTER_VERTICAL);
		candidateText.setSingleLine();
		candidateText.setTypeface(Typeface.SANS_SERIF);
		candidateText.setTextSize(18);
		candidateText.setText(R.string.candidate_view_expired_message);
		candidateText.setTextColor(Color.BLACK);
		candidateText.setShadowLayer(0.1f, 1, 1, Color.WHITE);
		candidateText.setSlowSpeed();

		upgradeButton = new Button(paramContext);

		upgradeButton.setLayoutParams(buttonLayout);
		upgradeButton.setBackgroundDrawable(paramContext.getResources().getDrawable(R.drawable.buy_btn));
		upgradeButton.setTypeface(Typeface.SANS_SERIF, 1);
		upgradeButton.setGravity(Gravity.CENTER);
		upgradeButton.setText("Upgrade");
		upgradeButton.setOnClickListener(this);
		upgradeButton.setShadowLayer(0.1f, 1, 1, Color.BLACK);
		// Id 5 is what onClick checks to recognize this button.
		upgradeButton.setId(5);
		upgradeButton.setTextColor(Color.WHITE);

		addView(candidateText);
		addView(upgradeButton);

		expired = false;
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_animation);
		fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_animation);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Starts hidden on attach unless the content is currently showing.
		if (!expired) {
			upgradeButton.setVisibility(INVISIBLE);
			candidateText.setVisibility(INVISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		if (!expired) {
			upgradeButton.startAnimation(fadeInAnimation);
			upgradeButton.setVisibility(VISIBLE);

			// Clearing ellipsize keeps the text from being cut off with an ellipsis while it
			// scrolls.
			candidateText.setEllipsize(null);
			candidateText.startAnimation(fadeInAnimation);
			candidateText.setVisibility(VISIBLE);
			candidateText.startScrolling();

			expired = true;

			// Dropping any pending message 1 first leaves exactly one hide timer queued.
			hideHandler.removeMessages(1);
			hideHandler.sendMessageDelayed(hideHandler.obtainMessage(1), 20000);
		}
		// Every touch is consumed, whether or not the content was hidden, so the event is not
		// passed back up to the parent.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Clicks while the content is hidden, or from any other view, are ignored.
		if (expired && v.getId()==5) AppActions.openRating(getContext(), "candidatesButton", v.getApplicationWindowToken());
	}
}
