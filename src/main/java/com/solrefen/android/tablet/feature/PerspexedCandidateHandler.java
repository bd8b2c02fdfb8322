/*
 * Hides the candidate overlay when it receives message 1. It stops the text scrolling, fades out
 * and hides both the upgrade button and the text, then clears the view's expired flag so the next
 * touch can show them again.
 */
package com.solrefen.android.tablet.feature;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

final class PerspexedCandidateHandler extends Handler {
	final PerspexedCandidateView view;

	PerspexedCandidateHandler(final PerspexedCandidateView view, PerspexedCandidateView view2) {
		// Bound to the main looper, so the view changes run on the UI thread whichever thread
		// sends the message.
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			view.candidateText.stopScrolling();

			view.upgradeButton.startAnimation(view.fadeOutAnimation);
			view.upgradeButton.setVisibility(View.INVISIBLE);

			view.candidateText.startAnimation(view.fadeOutAnimation);
			view.candidateText.setVisibility(View.INVISIBLE);

			view.expired = false;
			break;
		}
	}
}
