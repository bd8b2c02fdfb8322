/*
 * Base activity whose layout provides four regions (top, animated content, bottom and footer) that
 * subclasses fill in. onCreate loads the shared layout and keeps a reference to each region.
 * Subclasses that call setContentView again swap in their own layout.
 */
package com.solrefen.android.ui.installation;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ViewAnimator;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;

/**
 * A base class for several of the A.I.type first use activities.
 */
public class AItypeBaseWindow extends Activity {

	protected ViewAnimator contentAnimator;
	protected ViewGroup topGroup;
	protected ViewGroup bottomGroup;
	protected ViewGroup footerGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window w = getWindow();
        // A window with no container is a top-level window, and only then is the title bar
        // removed. The request has to come before setContentView, because Android refuses window
        // features once content has been added.
        if (w.getContainer() == null) {
        	w.requestFeature(Window.FEATURE_NO_TITLE);
        }
		setContentView(LayoutIds.base_window);
		// These lookups only resolve if the base layout defines the four ids, so subclasses can
		// use the fields right after super.onCreate.
		topGroup = (ViewGroup) findViewById(ViewIds.top_group);
		contentAnimator = (ViewAnimator) findViewById(ViewIds.content_animator);
		bottomGroup = (ViewGroup) findViewById(ViewIds.bottom_group);
		footerGroup = (ViewGroup) findViewById(ViewIds.footer_group);
	}
}
