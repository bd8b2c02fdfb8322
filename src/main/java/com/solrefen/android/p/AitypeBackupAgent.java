/*
 * Registers the app's default shared preferences file with Android's backup service, so its
 * settings are saved and restored through BackupAgentHelper under one helper key.
 */
package com.solrefen.android.p;

import android.annotation.TargetApi;
import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.Build;

@TargetApi(8)
public class AitypeBackupAgent extends BackupAgentHelper 
{
	private static final String SHARED_PREFS_BACKUP_KEY = "shared_pref";
    
	@TargetApi(8)
	@Override
	public void onCreate() {
	  // Below API 8 nothing is registered, and even the superclass setup is skipped.
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		    /*
		     * Creates a new SharedPreferencesBackupHelper to backup preferences of this application.
		     */
	        super.onCreate();
		    SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences"); 
		    addHelper(SHARED_PREFS_BACKUP_KEY, helper);
	  }
	}

}
