/*
 * Classifies the device into a ScreenSize. It first uses the configured screen layout size. When
 * that is not one of the four known sizes, it uses the physical diagonal computed from display
 * pixels and dpi.
 */
package com.solrefen.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class DeviceScreenClassifier {
	private static final String logTag = DeviceScreenClassifier.class.getName();

	public static ScreenSize getScreenSize(Context appContext){
		ScreenSize screenSize = null;
		switch (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
	    	case Configuration.SCREENLAYOUT_SIZE_LARGE:
	    		screenSize = ScreenSize.TABLET_7_INCH;
	    		break;
	        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	        	screenSize = ScreenSize.TABLET_10_INCH;
	            break;
	    	case Configuration.SCREENLAYOUT_SIZE_SMALL:
	    		screenSize = ScreenSize.PHONE;
	    		break;
	    	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	    		screenSize = ScreenSize.PHONE;
	    		break;
		}
		// Reached when the layout size is undefined or unknown. The diagonal in inches is
		// sqrt((width/xdpi)^2 + (height/ydpi)^2); e.g. 1280x800 at 160 dpi gives sqrt(8^2 + 5^2) ≈
		// 9.43, a 10-inch tablet.
		if (screenSize == null){
			DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
			WindowManager wm = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
			int x = wm.getDefaultDisplay().getWidth(), y = wm.getDefaultDisplay().getHeight();
			double screenInches = Math.sqrt(Math.pow(x/dm.xdpi, 2)+Math.pow(y/dm.ydpi, 2));
			Log.i("DeviceIdentifier", "Screen inches : " + screenInches + ", width="+x+", xdpi="+dm.xdpi  + ", height="+y+ ", ydpi="+dm.ydpi + ", density="+dm.density);
			// On API levels 11 to 13 only the two tablet classes are returned, split at 9 inches;
			// elsewhere the 6.5 and 5 inch limits further separate 7-inch tablets, big-screen
			// phones and phones.
			if(Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 14){
				if(screenInches>=9){
					return ScreenSize.TABLET_10_INCH;
				}
				else // tablet 7"
					return ScreenSize.TABLET_7_INCH;
			} else if (screenInches >= 9) {
				return ScreenSize.TABLET_10_INCH;
			} else if (screenInches >= 6.5) {
				return ScreenSize.TABLET_7_INCH;
			} else if (screenInches >= 5) {
				return ScreenSize.BIG_SCREEN_PHONE;
			} else
				return ScreenSize.PHONE;
		}
	    return screenSize; 
	}
}
