/*
 * Walks the user through enabling this input method and then selecting it as the default. An
 * optional first step can offer a tablet package download, and a reminder notification appears if
 * the user leaves part way. onCreate fills in the step views, labels and images and decides
 * whether the tablet step stays. resetScroll, which WizardBase runs whenever the window gains
 * focus, reads the current ActivationState, records it as the activity result and switches to the
 * matching step. Pausing schedules a reminder through ActivationHandler ten seconds later,
 * resuming cancels it, and destroying the activity shows it at once. The shared skipDownload flag
 * hides the activation steps and blocks the notification while the tablet step is shown.
 */
package com.solrefen.android.ui.installation;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ScreenSize;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.DeviceScreenClassifier;
import com.solrefen.android.animation.AnimationDirection;
import com.solrefen.android.animation.AnimationHelper;
import com.solrefen.android.client.InstalledPackages;
import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.tablet.TabletDownloadActivity;
import com.solrefen.android.ui.installation.ActivationVerifier.ActivationState;

/**
 * Activity class for the 'Activation Wizard'. Running this activity will make
 * sure that the current user has enabled and activated A.I.type keyboard.
 */
public class ActivationWizard extends WizardBase {

	/**
	 * Carries the delayed reminder message (code 10) posted in onPause and removed in onResume and
	 * in showReminderNotification.
	 */
	private Handler handler = new ActivationHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsPrefs.init(getApplicationContext());
		UsageReporter loggingProxy = UsageReporter.getInstance(this);
		loggingProxy.logWizardCreated(this,
				Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
		setStepLayout(LayoutIds.activation_wizard);

		// The tablet step is kept only when all four checks fail: this is not the tablet package,
		// the screen is not phone-sized, the notification preference is on, and no tablet package
		// is installed. If any one check holds, the step is removed from the animator, so
		// resetScroll can never select it.
		if (GraphicKeyboardUtils.isTabletPackage(this)
				|| DeviceScreenClassifier.getScreenSize(this) == ScreenSize.PHONE
				|| !SettingsPrefs.isBsNotification() || InstalledPackages.hasTabletPackage(this)) {
			// There's no need to ask the user for a tablet package
			ViewGroup group = ((ViewGroup) this.findViewById(ViewIds.wizard_step_animator));
			group.removeView(this.findViewById(ViewIds.tablet_download_step));
		} else {
			// Skip the main steps if this is a tablet activity
			// and the tablet package is not installed
			skipDownload = true;
			// While the tablet step is showing, the header and Next button stay hidden.
			// resetScroll hides them again as long as skipDownload is set.
			getHeaderView().setVisibility(View.INVISIBLE);
			getNextButton().setVisibility(View.INVISIBLE);
		}

		// Initialize step views
		enableStep = findViewById(ViewIds.enable_step);
		selectStep = findViewById(ViewIds.select_step);
		String packageName = getPackageName();
		// These two flags decide whether the step images are loaded at all. A package name
		// matching neither leaves the captions without images.
		boolean isFree = packageName.equalsIgnoreCase("com.solrefen.android");
		boolean isPaid = packageName.equalsIgnoreCase("com.solrefen.android.p");
		TextView gotoEnableCaptionHighlighted = (TextView) enableStep.findViewById(ViewIds.enable_caption_highlighted);
		TextView gotoEnableCaption = (TextView) enableStep.findViewById(ViewIds.enable_caption);
		Button gotoEnableButton = (Button) enableStep.findViewById(ViewIds.enable_button);

		TextView selectCaptionHighlighted = (TextView) selectStep.findViewById(ViewIds.select_caption_highlighted);
		TextView selectButton = (TextView) selectStep.findViewById(ViewIds.select_button);
		String appLabel = getAppLabel();
		// Each resource string takes the application label as its format argument, so the captions
		// name the installed app.
		String gotoEnableCaptionHighlightedStr = String.format(getResources().getString(
				StringIds.enable_step_title), appLabel);

		String gotoEnableCaptionStr = String.format(getResources().getString(StringIds.enable_step_caption),
				appLabel);
		String gotoEnableButtonStr = String.format(getResources().getString(StringIds.enable_step_button),
				appLabel);
		String selectButtonStr = String.format(getResources().getString(StringIds.select_step_button), appLabel);
		String selectCaptionHighlightedStr = String.format(getResources().getString(
				StringIds.select_step_caption), appLabel);

		gotoEnableCaptionHighlighted.setText(gotoEnableCaptionHighlightedStr);
		gotoEnableButton.setText(gotoEnableButtonStr);
		selectCaptionHighlighted.setText(selectCaptionHighlightedStr);
		selectButton.setText(selectButtonStr);

		// Color used for the highlighted word. The TextView has to be set with
		// BufferType.SPANNABLE so that getText can be cast to Spannable and styled in place.
		int backColor = Color.rgb(0x40, 0x9e, 0x3d);
		gotoEnableCaption.setText(gotoEnableCaptionStr, TextView.BufferType.SPANNABLE);
		Spannable str = (Spannable) gotoEnableCaption.getText();
		String backWord = "BACK";
		int i = gotoEnableCaptionStr.indexOf(backWord);
		// the caption may not contain the word in every translation
		if (i >= 0) {
			// The color and bold spans cover exactly the word's characters. For example, a match
			// at index 12 spans 12 to 16 exclusive.
			str.setSpan(new ForegroundColorSpan(backColor), i, i + backWord.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i + backWord.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Load images
		if (isFree || isPaid) {
			// The images are picked by platform level: above 15, 14 and 15, 11 to 13, 9 and 10,
			// and 8 or lower. The first two ranges pick the same free or paid images.
			if (android.os.Build.VERSION.SDK_INT > 15) {
				if (isFree){
					gotoEnableCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_enable_free));
					selectCaptionHighlighted.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_select_free));
				}
				else {
					gotoEnableCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_enable_paid));
					selectCaptionHighlighted.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_select_paid));
				}
			} else if (android.os.Build.VERSION.SDK_INT > 13) {
				if (isFree){
					gotoEnableCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_enable_free));
					selectCaptionHighlighted.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_select_free));
				}
				else {
					gotoEnableCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_enable_paid));
					selectCaptionHighlighted.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_select_paid));
				}
			} else if (android.os.Build.VERSION.SDK_INT > 10) {
				// For levels 11 to 13, free and paid builds share one pair of images.
				gotoEnableCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
						DrawableIds.wizard_enable_honeycomb));
				selectCaptionHighlighted.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						this.getResources().getDrawable(DrawableIds.wizard_select_honeycomb));
			} else if (android.os.Build.VERSION.SDK_INT > 8) {
				if (isFree){
					gotoEnableCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_enable_free_gingerbread));
					selectCaptionHighlighted.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_select_free_gingerbread));
				}
				else {
					gotoEnableCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_enable_paid_gingerbread));
					selectCaptionHighlighted.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_select_paid_gingerbread));
				}
			} else {
				if (isFree){
					gotoEnableCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_enable_free_froyo));
					selectCaptionHighlighted.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(
							DrawableIds.wizard_select_free_froyo));
				}
				else {
					// For level 8 and lower, the paid build uses a single image under both
					// captions.
					gotoEnableCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources()
							.getDrawable(DrawableIds.wizard_paid_froyo));
					selectCaptionHighlighted.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources()
							.getDrawable(DrawableIds.wizard_paid_froyo));
				}
			}
		}
		finishedStep = this.findViewById(ViewIds.finished_step);

		// setAnimation only attaches these animations, and they play when the finished step is
		// first drawn. The finger slides in over 1400 ms with an anticipate-overshoot curve.
		Animation slideIn = AnimationHelper.createSlideAnimation(1400, new AnticipateOvershootInterpolator());
		View fingerView = finishedStep.findViewById(ViewIds.finished_finger);
		fingerView.setAnimation(slideIn);

		LinearInterpolator interp = new LinearInterpolator();
		// The arrow starts one full parent width to the right and moves linearly to its laid-out
		// position in 1000 ms.
		Animation moveAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		moveAnim.setDuration(1000);
		moveAnim.setInterpolator(interp);
		View arrow = finishedStep.findViewById(ViewIds.finished_arrow);
		arrow.setAnimation(moveAnim);

	}

	private String getAppLabel() {
		PackageManager pm = getApplicationContext().getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(this.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		// If the package lookup fails, the fixed fallback label is used. Otherwise the label comes
		// from the package manager.
		return (String) (ai != null ? pm.getApplicationLabel(ai)
				: "A.I.type");
	}

	/** @see WizardBase#resetScroll() */
	@Override
	protected final void resetScroll() {
		// Show the step which corresponds to the current activation state
		int stepId = ViewIds.enable_step;
		// The result is refreshed on every call with the "Active" extra true only when the
		// keyboard is both enabled and default. AItypeMainWindow finishes itself when that extra
		// is false.
		ActivationState activationState = ActivationVerifier.getActivationState(this);
		Intent intent=new Intent();
		intent.putExtra("Active",activationState == ActivationState.ENABLED_AND_SET_AS_DEFAULT);
		setResult(RESULT_CANCELED,intent);
		// The target step is chosen in this order: tablet step while skipDownload is set, select
		// step when enabled but not default, finished step when both hold, and the enable step
		// otherwise.
		if (skipDownload) {
			// no need to show any steps, this is a tablet download window
			stepId = ViewIds.tablet_download_step;
		} else if (activationState == ActivationState.ENABLED_BUT_NOT_DEFAULT) {
			stepId = ViewIds.select_step;
		} else if (activationState == ActivationState.ENABLED_AND_SET_AS_DEFAULT) {
			stepId = finishedStep.getId();
		}

		// The switch only happens when a child with the target id exists. If no child matches, the
		// animator keeps its current view.
		for (int i = 0; i < getStepAnimator().getChildCount(); i++) {
			View view = getStepAnimator().getChildAt(i);
			if (view.getId() == stepId) {
				AnimationHelper.switchViewWithScale(getStepAnimator(), i, AnimationDirection.LEFT_RIGHT);
				break;
			}
		}
		// The header and Next button are reset after the switch, and the title and subtitle are
		// cleared. The branches below then mark progress: an enabled state is the current step and
		// a pressed state is a completed one.
		super.resetScroll();
		getHeaderView().setVisibility(View.VISIBLE);
		getNextButton().setVisibility(View.INVISIBLE);
		getTitleView().setPressed(false);
		getSubtitleView().setPressed(false);
		getTitleView().setEnabled(false);
		getSubtitleView().setEnabled(false);
		if (skipDownload) {
			getSkipButton().setVisibility(View.GONE);
			getHeaderView().setVisibility(View.INVISIBLE);
			getNextButton().setVisibility(View.INVISIBLE);
		} else {
			if (getStepAnimator().getCurrentView() == enableStep) {
				getTitleView().setEnabled(true);
			} else if (getStepAnimator().getCurrentView() == selectStep) {
				getTitleView().setPressed(true);
				getSubtitleView().setEnabled(true);
			} else {
				// This branch covers the finished step. Both markers are shown as done, and Next
				// is relabelled as a finish button that fades in over 1800 ms.
				getSkipButton().setVisibility(View.GONE);
				getHeaderView().setVisibility(View.INVISIBLE);
				getTitleView().setPressed(true);
				getSubtitleView().setPressed(true);
				getNextButton().setText(StringIds.finish_button);
				getNextButton().setVisibility(View.VISIBLE);
				getNextButton().startAnimation(AnimationHelper.createFadeInAnimation(1800));
			}
		}

	}

	/**
	 * These are set in onCreate and compared against the animator's current view to decide the
	 * header state.
	 */
	private View enableStep;
	private View selectStep;
	private View finishedStep;

	/**
	 * Fires the 'Input language settings' window
	 * 
	 * @param v
	 */
	public void openKeyboardSelectionSettings(View v) {
		// Opens the system input method settings, where the keyboard can be enabled.
		startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
	}

	/**
	 * Fires the keyboard / input method selection menu
	 * 
	 * @param v
	 */
	public void openInputMethodSelectionMenu(View v) {
		// Any exception, whether from getting the service or from showing the picker, falls
		// through to a dialog. The dialog cannot be cancelled, so the user has to press OK, which
		// only dismisses it.
		try{
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.showInputMethodPicker();
		}catch(Exception ex){
			// the picker could not be shown, tell the user with a dialog instead
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setIcon(DrawableIds.dialog_icon);
			builder.setMessage(StringIds.input_method_picker_error_message);
			builder.setTitle(StringIds.input_method_picker_error_title);
			builder.setPositiveButton(StringIds.ok, new DismissClickListener(this));
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	public void downloadTablet(View v) {
		Intent tabletActivity = new Intent(this, TabletDownloadActivity.class);
		// The download activity starts in a new task and the wizard finishes. The result carries
		// no data, so AItypeMainWindow checks the activation state itself.
		tabletActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(tabletActivity);
		setResult(RESULT_CANCELED);
		finish();
	}

	public void tabletSkipDonwload(View v) {
		// Clearing skipDownload lets resetScroll pick an activation step. Turning off the
		// preference makes the next onCreate drop the tablet step.
		skipDownload = false;
		SettingsPrefs.disableBsNotification();
		resetScroll();
	}

	public void tabletDownloadLater(View v) {
		// The preference is left on, so the next run of the wizard offers the tablet step again.
		skipDownload = false;
		resetScroll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the activity posts the reminder right away instead of waiting for the delayed
		// message, and then logs the final state and step.
		showReminderNotification(this);
		UsageReporter loggingProxy = UsageReporter.getInstance(this);
		ActivationState state = ActivationVerifier.getActivationState(this);
		loggingProxy.logWizardDestroyed(this, ActivationWizard.class.getName(), state.name(),
				getCurrentStepName());
	}

	void showReminderNotification(Context context) {
		// Removing any pending code 10 message keeps a delayed call from repeating this work after
		// an immediate one.
		handler.removeMessages(10);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		// Every notification of this app is cleared first. An early return therefore leaves no
		// reminder at all.
		notificationManager.cancelAll();
		if (skipDownload) {
			// no notification
			return;
		}
		ActivationState state = ActivationVerifier.getActivationState(this);
		String caption;
		String text;
		// A reminder is shown only for the two unfinished states. It is skipped when activation is
		// complete, while skipDownload is set, and for any other state.
		if (state == ActivationState.ENABLED_AND_SET_AS_DEFAULT) {
			// no notification
			return;
		}
		if (state == ActivationState.ENABLED_BUT_NOT_DEFAULT) {
			caption = "A.I.type is not selected as active yet";
			text = "Select A.I.type keyboard from the keyboard list";
		} else if (state == ActivationState.NOT_ENABLED) {
			caption = "A.I.type is not enabled yet";
			text = "Enable A.I.type keyboard on your keyboard list";
		} else {
			return;
		}
		UsageReporter loggingProxy = UsageReporter.getInstance(this);
		loggingProxy.logWizardNotificationShown(this, state.name(), getCurrentStepName());
		// Tapping the notification opens the main window. Its onResume starts this wizard again
		// when the keyboard is not yet the default.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(getApplicationContext(), AItypeMainWindow.class);
		// This intent will open an activity which will queue the wizard
		// activity when it is being opened.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// From API 26 the builder is recreated with the "activation" channel, which is created
		// first. Creating a channel whose id already exists does not add a second one.
		Notification.Builder builder = new Notification.Builder(context);
		// From Android 8 a notification is shown only on a channel.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel("activation", "Activation",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "activation");
		}
        // Auto-cancel removes the notification when tapped, and only-alert-once keeps a repost
        // from sounding again.
        Notification notification = builder
		                    .setContentTitle(caption)
	                        .setContentText(text)
	                        .setSmallIcon(context.getApplicationInfo().icon)
	                        .setAutoCancel(true)
	                        .setOnlyAlertOnce(true)
	                        .setTicker(caption)
	                        .setContentIntent(contentIntent)
	                        .build();
		// The fixed id 0 replaces any earlier reminder instead of stacking a new one.
		notificationManager.notify(0, notification);
	}

	private String getCurrentStepName() {
		// Steps without a known id, such as the tablet step, are reported as "unknown". This
		// relies on the animator having a current view.
		String stepName = "unknown";
		int currentViewId = getStepAnimator().getCurrentView().getId();

		if (currentViewId == ViewIds.enable_step) {
			stepName = "Enable";
		} else if (currentViewId == ViewIds.select_step) {
			stepName = "Select as default";
		} else if (currentViewId == ViewIds.finished_step) {
			stepName = "Finished";
		}
		return stepName;
	}

	private void cancelNotifications() {
		try {
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			// Any Throwable here is swallowed, so clearing notifications can never interrupt
			// onPause or onResume.
			notificationManager.cancelAll();
		} catch (Throwable t) {
			// ignore
		}
	}

	/**
	 * Set in onCreate when the tablet step is shown first, and cleared by either tablet button.
	 */
	private boolean skipDownload;

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause replaces any pending reminder with a single one due 10000 ms later. Returning
		// before then cancels it in onResume.
		handler.removeMessages(10);
		handler.sendEmptyMessageDelayed(10, 10000);
		cancelNotifications();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return the pending reminder and any reminder already shown are both cleared.
		handler.removeMessages(10);
		cancelNotifications();
	}
}
