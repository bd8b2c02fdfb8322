package com.solrefen.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solrefen.android.R;

/**
 * Modal dialog helper class.
 */
public final class PopupDialog {

	/**
	 * Displays a modal dialog.
	 * 
	 * @param parent
	 *            parent context (for example main activity)
	 */
	public static void show(Context parent, final View view, DialogInterface.OnClickListener listener, String title,
			String message, String positiveLabel, String negativeLabel, boolean cancellable) {
		Context context = parent;
		// The view's context wins over the parent when a view is given.
		if (view != null) {
			context = view.getContext();
		}

		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(context);

		builder.setCancelable(cancellable);
		// A null label leaves that button out.
		if (positiveLabel != null) {
			builder.setPositiveButton(positiveLabel, listener);
		}
		if (negativeLabel != null) {
			// Both buttons share one listener; it tells them apart by the which argument it
			// receives.
			builder.setNegativeButton(negativeLabel, listener);
		}
		builder.setTitle(title);
		builder.setMessage(message);

		final AlertDialog alertDialog = builder.create();
		final Window window = alertDialog.getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		// An attached dialog needs a parent window token; with a view, its application window
		// token is used, otherwise the window keeps the token it already has.
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		if (view != null) {
			lp.token = view.getApplicationWindowToken();
		}

		window.setAttributes(lp);
		// Changes how the dialog window relates to the input method so the dialog can be shown
		// while the keyboard is up.
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // dialog
																			// input

		alertDialog.show();
	}

	/**
	 * Displays a modal dialog by dialog type and string resource IDs.
	 * 
	 * @param context
	 *            current context
	 * @param listener
	 *            button click listener
	 * @param title
	 *            title string resource id
	 * @param message
	 *            message string resource id
	 * @param dialogType
	 *            dialog type
	 */
	public static void showWithResources(Context context, DialogInterface.OnClickListener listener, int title, int message,
			DialogButton dialogType) {
		// Always not cancelable and without a view.
		showWithResourcesInView(context, null, listener, title, message, false, dialogType);
	}

	/**
	 * Displays a modal dialog by dialog type and string resource IDs within
	 * view context.
	 * 
	 * @param context
	 *            current context
	 * @param view
	 *            current view
	 * @param listener
	 *            button click listener
	 * @param titleId
	 *            title string resource id
	 * @param messageId
	 *            message string resource id
	 * @param cancelable
	 *            dialog is cancelable
	 * @param dialogType
	 *            dialog type
	 */
	public static void showWithResourcesInView(Context context, View view, DialogInterface.OnClickListener listener,
			int titleId, int messageId, boolean cancelable, DialogButton dialogType) {
		// A resource id of 0 means no title or no message.
		String title = (titleId != 0 ? context.getString(titleId) : null);
		String message = (messageId != 0 ? context.getString(messageId) : null);
		String positiveLabel = getButtonLabel(dialogType, context, 1);
		String negativeLabel = getButtonLabel(dialogType, context, 2);

		show(context, view, listener, title, message, positiveLabel, negativeLabel, cancelable);
	}

	/**
	 * Resolves the button string label by dialog type.
	 * 
	 * @param dialogType
	 *            dialog type
	 * @param context
	 *            current context
	 * @param button
	 *            button type: 1 for the positive button, 2 for the negative one
	 * @return a string with the button label
	 */
	public static String getButtonLabel(DialogButton dialogType, Context context, int button) {

		// dialogType must not be null, since switching on a null enum throws. Button numbers other
		// than 1 and 2, and button 2 of Ok, give null, so show() omits that button and Ok shows a
		// single button.
		switch (dialogType) {
			case Ok:
				if (button == 1)
					return context.getString(R.string.button_ok);
				break;
			case Ok_Cancel:
				if (button == 1)
					return context.getString(R.string.button_ok);
				else if (button == 2)
					return context.getString(R.string.button_cancel);
				break;
			case Yes_No:
				if (button == 1)
					return context.getString(R.string.button_yes);
				else if (button == 2)
					return context.getString(R.string.button_no);
				break;
			case DownloadNow_Later:
				if (button == 1)
					return context.getString(R.string.button_download_now);
				else if (button == 2)
					return context.getString(R.string.button_later);
				break;
		}
		return null;
	}
}
