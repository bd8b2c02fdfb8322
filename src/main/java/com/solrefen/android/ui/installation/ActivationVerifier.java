package com.solrefen.android.ui.installation;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public final class ActivationVerifier {
	public enum ActivationState {
		// Keyboard is not in enabled state
		NOT_ENABLED,
		// Keyboard is enabled but not set as default
		ENABLED_BUT_NOT_DEFAULT,
		// Keyboard is enabled and set as the default IME
		ENABLED_AND_SET_AS_DEFAULT
	}

	/**
	 * @param context The application context
	 * @return The current state of this keyboard, see {@link ActivationState}
	 */
	public static ActivationState getActivationState(Context context) {
		// Is this keyboard set as the default keyboard (IME)?
		String defaultKeyboard = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		// The default setting holds a component id that begins with the package name and a slash,
		// so any input method in this package counts, and none of a package whose name merely
		// starts with it. It is null when no default is set. This check runs first, so a default
		// keyboard skips the enabled-list scan.
		if (defaultKeyboard != null && defaultKeyboard.startsWith(context.getPackageName() + "/")) {
			return ActivationState.ENABLED_AND_SET_AS_DEFAULT;
		}

		// Is this keyboard one of the enabled IMEs?
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> list = inputMethodManager.getEnabledInputMethodList();
		boolean isEnabled = false;
		// Matches by package name only, so any enabled input method from this package means
		// enabled.
		for (InputMethodInfo info : list) {
			if (info.getPackageName().equals(context.getPackageName())) {
				isEnabled = true;
				break;
			}
		}

		if (isEnabled) {
			return ActivationState.ENABLED_BUT_NOT_DEFAULT;
		} else {
			return ActivationState.NOT_ENABLED;
		}
	}

	/**
	 * @see #getActivationState(Context)
	 */
	public static boolean isSetAsDefault(Context context) {
		return getActivationState(context) == ActivationState.ENABLED_AND_SET_AS_DEFAULT;
	}
}
