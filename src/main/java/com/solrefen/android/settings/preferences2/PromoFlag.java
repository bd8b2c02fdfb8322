/*
 * Each constant is a promo message with a preference key for its show counter, a maximum show
 * count (frequency) and two string resource ids. isShown and incrementShown hand the counting to
 * SettingsPrefs and cache the result in the constant's shown field.
 */
package com.solrefen.android.settings.preferences2;

import com.solrefen.android.StringIds;

public enum PromoFlag{
   TOP_ROW_SWIPE_TOGGLE("show_top_row_message", 3, 0, 0),
   REVERSE_RTL_OPTION_MESSAGE("reverse_rtl_message", 1, 0, 0),
   FREE_PHONE_AND_PAID_PHONE_INSTALLED("fp_pp_installed", 1, StringIds.D, StringIds.W),
   FREE_PHONE_AND_PAID_TABLET_INSTALLED("fp_pt_installed", 1, StringIds.D, StringIds.Y),
   FREE_TABLET_AND_PAID_TABLET_INSTALLED("ft_pt_installed", 1, StringIds.D, StringIds.X),
   PAID_PHONE_AND_PAID_TABLET_INSTALLED("pp_pt_installed", 1, StringIds.D, StringIds.as);
   private boolean shown;
   private int frequency;
   private String key;
   private int firstResId;
   private int secondResId;
   
   PromoFlag(String key, int frequency, int firstResId, int secondResId) {
       // Starts true so the first isShown call reads the stored count.
       shown = true;
        this.frequency = frequency;
        this.key = key;
        this.firstResId = firstResId;
        this.secondResId = secondResId;
    }
   
   public final String getKey() {
        return key;
    }
   
   public final int getFrequency() {
        return frequency;
    }

   public final boolean isShown() {
       // Once shown is false, isShown stops consulting SettingsPrefs. Only incrementShown, which
       // re-derives shown from the counter, can set it back.
       if (shown) {
           shown = SettingsPrefs.shouldShowPromo(this);
       }
       return shown;
   }

	public final void incrementShown() {
		shown = SettingsPrefs.recordPromoShown(this);
	}

	public final int getFirstResId() {
		return firstResId;
	}

	public final int getSecondResId() {
		return secondResId;
	}
}
