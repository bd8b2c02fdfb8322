package com.solrefen.tablet;

import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import unnamed.KeyboardHostView;
import unnamed.KeyboardLayoutSet;
import unnamed.KeyboardModel;
import unnamed.KeyboardPane;
import unnamed.PaneTouchHandler;
import unnamed.TouchOverlay;

/** Handle floating keyboard layout changes and corresponding view container */
public final class SplitViewManager {
	public int keyboardWidth;
	public int keyboardHeight;
	public Locale locale;
	public KeyboardMode mode;
	public boolean isPortrait;
	public KeyboardPane leftPane;
	public KeyboardPane rightPane;
	public KeyboardPane fullPane;
	public final TouchOverlay overlay;
	public final LatinIME ime;
	public final PaneTouchHandler touchHandler;
	public final HashMap<KeyboardMode, KeyboardPane[]> modePanes = new HashMap<KeyboardMode, KeyboardPane[]>();
	public final List<KeyboardPane> activePanes = new LinkedList<KeyboardPane>();
	/**
	 * Static, so shared by all instances, and passed to every pane in updateKeyboard.
	 */
	public static KeyboardHostView keyboardView;
	
	public SplitViewManager( LatinIME ime ) {
		this.ime = ime;
		touchHandler = new PaneTouchHandler(ime);
		// The handler holds this same list, so later adds and clears here are visible to it.
		touchHandler.panes = activePanes; 
		overlay = new TouchOverlay(this.ime, new View.OnTouchListener() { 
			@Override
			public final boolean onTouch(View v, MotionEvent e) {
				touchHandler.onOverlayTouched();
				// Returns false so the touch is not consumed and still reaches the views
				// underneath.
				return(false);
			}
		});
	}
	
	/**
	 * Create/Update the required keyboard panes based on the state of the keyboard. 
	 * Some configuration changes force the 
	 * concerned views to be re-created.
	 * @param pane Existing pane, may be <tt>null</tt>
	 * @param part
	 * @param orientation
	 * @return Old pane for the side or a new instance
	 */
	public final KeyboardPane getOrCreatePane( KeyboardPane pane, PanelPosition part, int orientation) {
		// A null pane, a missing view or an orientation change forces recreation. The old pane is
		// hidden, stripped of views and destroyed before being replaced.
		boolean needCreate = !activePanes.contains(pane) || pane == null || pane.view == null || (pane != null && pane.orientation != orientation);
		if ( needCreate ) {
			if ( pane != null ) {
				pane.hide();
				pane.removeViews();
				pane.destroy();
			}
			overlay.close();
			pane = new KeyboardPane(ime, orientation, part, touchHandler, overlay);
		}
		// The pane returned here is not added to activePanes or modePanes.
		return pane;
	}
	
	/**
	 * Notify the keyboard about changes
	 */
	public final void updateKeyboard( KeyboardLayoutSet keyboardSet, KeyboardModel state, int keyboardWidth, int keyboardHeight, boolean isPortrait, Locale locale) {
		// Stored even when there is no active mode.
		this.keyboardWidth = keyboardWidth;
		this.keyboardHeight = keyboardHeight;
		this.isPortrait = isPortrait;
		this.locale = locale;
		if ( hasActiveMode() ) {
			// hasActiveMode only checks that the map is non-empty, so the current mode must have
			// an entry here.
			for( KeyboardPane pane : modePanes.get(mode) ) {
				pane.setKeyboard(keyboardSet, state, keyboardWidth, keyboardHeight, isPortrait, locale, keyboardView);
				// Update shift state
				pane.setShifted( state.isShifted() );
				pane.setShiftLocked( state.isShiftLocked() );
			}
		}
	}
	
	public final boolean hasActiveMode() {
		return mode != null && modePanes.size() > 0;
	}
	
	public final void close() {
		if( hasActiveMode() ) {
			// Walks activePanes, not modePanes. The panes stay in both collections until reset.
			for( KeyboardPane pane : activePanes ) {
				if ( pane.isOpen ) {
					pane.hide();
					pane.removeViews();
				}
			}
		}
	}
	
	public final void propagateShift( boolean shifted ) {
		// Notify shift change on all active panels
		if ( hasActiveMode() ) {
			for( KeyboardPane pane : activePanes ) {
				// Panes that have no keyboard view yet are skipped.
				if ( pane.keyboardView != null ) pane.keyboardView.setShifted( shifted );
			}
		}
	}
	
	public final void reset() {
		// Runs before the clears, since close only reaches panes still held in activePanes.
		close();
		modePanes.clear();
		activePanes.clear();
	}
}
