/*
 * Lists one-time notices to the user. Each notice has a preference name and a count of times to
 * show. The last four also carry title and text string resources, which stay 0 in the first two.
 * Whether a notice should show is held in memory per constant and decided through
 * AItypePreferenceManager.
 */
package com.solrefen.android.settings.appsettings;

import com.solrefen.android.R;

public enum AItypeUserMessages {
	TOP_ROW_SWIPE_TOGGLE("show_top_row_message", 3),

	REVERSE_RTL_OPTION_MESSAGE("reverse_rtl_message", 1),

	FREE_PHONE_AND_PAID_PHONE_INSTALLED(
			"fp_pp_installed",
			1, //times to show
			R.string.duplicate_package_installation,
			R.string.free_and_paid_phone_versions_installed),

	FREE_PHONE_AND_PAID_TABLET_INSTALLED(
			"fp_pt_installed",
			1, //times to show
			R.string.duplicate_package_installation,
			R.string.free_phone_and_paid_tablet_versions_installed),

	FREE_TABLET_AND_PAID_TABLET_INSTALLED(
			"ft_pt_installed",
			1, //times to show
			R.string.duplicate_package_installation,
			R.string.free_and_paid_tablet_versions_installed),

	PAID_PHONE_AND_PAID_TABLET_INSTALLED(
			"pp_pt_installed",
			1, //times to show
			R.string.duplicate_package_installation,
			R.string.paid_phone_and_paid_tablet_versions_installed);

	AItypeUserMessages(String preferenceName, int timesToShow)
	{
		this.timesToShow = timesToShow;
		this.preferenceName = preferenceName;
	}
	AItypeUserMessages(String preferenceName, int timesToShow, int messageTitleResourceId, int messageTextResourceId)
	{
		this(preferenceName, timesToShow);
		this.messageTitleResourceId = messageTitleResourceId;
		this.messageTextResourceId = messageTextResourceId;
	}
	
	int timesToShow;
	public int messageTitleResourceId;
	public int messageTextResourceId;
	String preferenceName;
	private boolean needsToShow = true;
	
	/**
	 * Once needsToShow turns false it stays false and the manager is not asked again, until
	 * reloadShowState sets it anew.
	 */
	public final boolean shouldShow()
	{
		if (needsToShow)
			needsToShow = AItypePreferenceManager.shouldShowMessage(this);
		return needsToShow;
	}

	public final void reloadShowState()
	{
		// Replaces the show state with whatever recordMessageShown returns for this message.
		needsToShow = AItypePreferenceManager.recordMessageShown(this);
	}
}
