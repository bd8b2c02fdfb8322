/*
 * Starts user-facing actions from any Context: an email chooser prefilled with diagnostics, the
 * app's store page with referrer tracking, and an upgrade dialog that either replaces the store
 * page or shows an info message. Every activity it starts carries FLAG_ACTIVITY_NEW_TASK. Each
 * dialog gets a dismiss listener that shuts down FeatureManager.
 */
package com.solrefen.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.ui.UpgradeDialog;
import com.solrefen.api.AItypeSdk;

public final class AppActions {

	/**
	 * Flags are needed because the context may not be an Activity. The diagnostic body is added
	 * only when AItypeSdk is initialized; otherwise the mail starts empty.
	 */
	public static void sendFeedback(final Context con) {
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		final String recipient = "support@keyboard.example";

		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "User feedback for "
				+ con.getResources().getString(StringIds.app_name));
		if (AItypeSdk.isInitialized()) {
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					"\n\n\n\nExampleKeyboard UserID: " + AItypeSdk.getUserId()
							+ "\nExampleKeyboard client version: "
							+ AItypeSdk.getVersionInfo().getVersionName()
							+ "\nExampleKeyboard ClientId: "
							+ Settings.Secure.getString(con.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)
							+ "\nDevice: " + android.os.Build.BRAND + " "
							+ android.os.Build.DEVICE + " " + android.os.Build.MODEL
							+ "\nAndroid version: " + android.os.Build.VERSION.RELEASE
							+ " " + android.os.Build.VERSION.SDK);
		}
		sendIntent.setType("plain/text");
		// The chooser is a separate intent, so it needs its own NEW_TASK flag; the flag on
		// sendIntent applies only to the app the user picks.
		final Intent chooserIntent = Intent.createChooser(sendIntent,
				"Send your feedback with:");
		chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(chooserIntent);
	}

    /**
     * Always allows the dialog and passes a null source, so when the store path is taken the
     * source becomes this app's package name.
     */
    public static void openRating(final Context con, final String medium, final IBinder windowToken) {
        openRatingOrDialog(con, null, medium, true, windowToken);
    }

    public static void openRatingOrDialog(final Context con, String source, String medium, final boolean canUseDialog, final IBinder windowToken) {
		// The dialog is used only when the caller allows it and the use_upgrade_dialog resource is
		// true; returning here skips the usage logging and the store intents.
		if (canUseDialog && con.getResources().getBoolean(BoolRes.use_upgrade_dialog)) {
			final com.solrefen.android.ui.UpgradeDialog d = new com.solrefen.android.ui.UpgradeDialog(con, windowToken);
			d.setOnDismissListener(new PackageDismissListener(con));
			d.show();
			return;
		}

		String packageName = "com.solrefen.android.p";
		String app = con.getApplicationContext().getPackageName();
		// Any installed package name containing "tablet" sends the user to the tablet listing
		// instead of the default one.
		if (app.contains("tablet"))
			packageName = "com.solrefen.android.tablet.p";
		// A null or empty source or medium falls back to this package's name and "internal".
		if (TextUtils.isEmpty(source)) {
			source = app;
		}
		if (TextUtils.isEmpty(medium))
			medium = "internal";
		// Called only for its effect; the returned instance is not kept, and logging goes through
		// the static method.
		UsageReporter.getInstance(con);
		UsageReporter.logMarketUpgrade(con, packageName, source, medium);
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			// %3D and %26 keep utm_medium inside the referrer value, e.g.
			// referrer=utm_source%3Dcom.x%26utm_medium%3Dinternal. The source and medium strings
			// themselves are not encoded.
			intent.setData(Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3D" + source
					+ "%26utm_medium%3D" + medium));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			con.startActivity(intent);
		} catch (final Exception e) {
			// Market (or PlayStore) must not be installed, try to open
			// URL from browser
			try {
				// The fallback uses the same package, source and medium; only the scheme and host
				// change to the web store.
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3D" + source
						+ "%26utm_medium%3D" + medium));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				con.startActivity(intent);
			} catch (final Exception ex) {
				// Reached only when neither the market intent nor the https intent could be
				// started.
				Toast.makeText(con, StringIds.store_unavailable, Toast.LENGTH_LONG).show();
			}
		}
	}


    public static void showInfoDialog(final View view) {
        // The dialog uses the application context and the view's window token, so the view must be
        // attached to a window for the token to be non-null.
        final UpgradeDialog d = new UpgradeDialog(view.getContext().getApplicationContext(), view.getApplicationWindowToken());
        d.setOnDismissListener(new ViewDismissListener(view));
        d.setTitleAndMessage(view.getResources().getString(StringIds.info_title), view.getResources().getString(StringIds.info_message));
        d.show();
    }



}
