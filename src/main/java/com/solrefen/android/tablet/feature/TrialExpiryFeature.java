/*
 * Shows a trial reminder at most once per reminder period: a warning dialog before the expiry
 * time, and an upgrade dialog after it. The next reminder time is loaded from settings. When it
 * reads 0, a reminder is scheduled at once. Each time a shown dialog is dismissed, its listener
 * reschedules the next reminder.
 */
package com.solrefen.android.tablet.feature;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.UpgradeDialog;
import com.solrefen.api.feature.FeatureProvider;

import java.util.Properties;

public final class TrialExpiryFeature implements FeatureProvider {

	private long expiresAt;
	private long nextReminderTime;

	public TrialExpiryFeature(long expiresAt) {
		this.expiresAt = expiresAt;
		nextReminderTime = SettingsPrefs.getNextExpirationReminder();
		if (nextReminderTime == 0) {
			scheduleReminder();
		}
	}

	final void scheduleReminder() {
		// 4 × 24 × 60 × 60 × 1000 ms.
		long reminderWaitTime = 345600000L; // 4 days
		long now = System.currentTimeMillis();
		if (now < this.expiresAt) {
			// With expiry 1 day away, the reminder lands at expiry. With expiry 10 days away, it
			// lands 4 days from now. After expiry, reminders come every 4 days.
			this.nextReminderTime = Math.min(now + reminderWaitTime, this.expiresAt);
		} else {
			this.nextReminderTime = now + reminderWaitTime;
		}
		SettingsPrefs.setLong("next_expiration_reminder", this.nextReminderTime);
	}

	@Override
	public final Object getValue(Properties parameters) {
		long txDateTime = System.currentTimeMillis();
		if (txDateTime > this.nextReminderTime) {
			Context ctx = (Context) parameters.get("Context");
			View container = (View) parameters.get("Container");
			// Without a container there is no window token. Nothing is shown and the reminder time
			// is left as it was, so the next call tries again.
			if (container != null) {

				// Failures while building or showing are swallowed. The dismiss listener then never
				// runs, so the reminder is not rescheduled.
				try {
					Dialog dialog;
					if (txDateTime < this.expiresAt)
						dialog = new ExpiryWarningDialog(ctx, container.getApplicationWindowToken(), this.expiresAt);
					else {
						dialog = new UpgradeDialog(ctx, container.getApplicationWindowToken());
					}
					dialog.setOnDismissListener(new TrialDismissListener(this, ctx));
					dialog.show();
				} catch (Throwable ignore) {
				}
			}
		}
		return null;
	}

	@Override
	public final Object getValue() {
		return null;
	}
}
