/*
 * Provider that adds an inflated candidate overlay view to a container and can later remove it.
 * getValue with parameters inflates a new view with a background and the height from the "Height"
 * property, then appends it, unless the last created view is still a child of the container.
 * getValue without parameters removes that view if it is still attached. Both always return null.
 */
package com.solrefen.android.tablet.feature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solrefen.android.tablet.R;
import com.solrefen.api.feature.FeatureProvider;

import java.util.Properties;

public final class PerspexedCandidateFeature implements FeatureProvider {

	private ViewGroup container;
	private PerspexedCandidateView candidateView;

	public PerspexedCandidateFeature(ViewGroup container) {
		this.container = container;
	}

	@Override
	public final Object getValue(Properties parameters) {

		Context context = container.getContext();
		// Skips adding when the previously created view is still a child, so repeated calls do not
		// stack overlays.
		if (container != null && candidateView != null) {
			for (int i = 0; i < container.getChildCount(); i++) {

				if (candidateView.equals(container.getChildAt(i))) {
					// already attached to this container
					return null;
				}
			}
		}

		candidateView = (PerspexedCandidateView) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.perspex_candidates, null);
		candidateView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.perspex_background));
		// "Height" must hold a Float, and intValue truncates it, so 48.7f becomes 48 pixels. A
		// missing value throws a NullPointerException.
		int viewHeight = ((Float) parameters.get("Height")).intValue();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, viewHeight);
		candidateView.setLayoutParams(layoutParams);
		container.addView(candidateView);
		return null;
	}

	@Override
	public final Object getValue() {
		// Removes only the first matching child and stops. If the view was already gone, nothing
		// happens.
		if (container != null && candidateView != null) {
			for (int i = 0; i < container.getChildCount(); i++) {

				if (candidateView.equals(container.getChildAt(i))) {
					container.removeViewAt(i);
					return null;
				}
			}
		}

		return null;
	}
}
