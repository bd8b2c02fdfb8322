/*
 * Backup agent that registers the default shared preferences file, named as the package name plus
 * "_preferences", for backup under the key "shared_pref". Below API level 8, onCreate does
 * nothing, not even the superclass call.
 */
package com.solrefen.android.tablet;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.Build;

/**
 * Aitype backup agent, handles backup of aitype settings for android API >=8.
 * 
 */
public class AitypeBackupAgent extends BackupAgentHelper {
  
  @Override
  public void onCreate() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      super.onCreate();
      SharedPreferencesBackupHelper helper =
          new SharedPreferencesBackupHelper(this,            
              getPackageName() + "_preferences");
      addHelper("shared_pref", helper);
    }
  }
}
