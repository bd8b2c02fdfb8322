/*
 * Sends keyboard, settings, wizard, package and error events to FlurryAgent as named events with
 * string parameter maps. Most loggers are static: each builds a HashMap, trims and caps free text
 * at 250 characters through truncate, and hands the map to sendEvent, which drops the call when
 * the Context is null. The instance methods logEditorInfo, logSettingsEntry, logSessionEvent,
 * logWizardCreated and onServiceCreated first call configureFlurry, which starts a session with
 * the stored apiKey. The first four log timed events, which endKeyboardSession,
 * logSettingsEntryAndEnd, endSessionWithEvent and logWizardDestroyed close before or after ending
 * the session. getInstance creates the single instance lazily and it holds apiKey, which
 * logDictionaryStatus replaces.
 */
package com.solrefen.android.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.api.AItypeSdk;
import com.solrefen.api.AItypeVersionInfo;
import com.solrefen.language.LanguageManager;
import com.android.inputmethod.latin.KeyboardHost;
import com.android.inputmethod.latin.KeyboardState;
import com.android.inputmethod.latin.LatinIME;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UsageReporter
{
   /**
    * No code in this class assigns firstRun, so it stays false, and that is the value the
    * constructor passes to getAnalyticsKey; logDictionaryStatus passes true instead.
    */
   private boolean firstRun;
   /**
    * The key that FlurryAgent.onStartSession receives on every configureFlurry call.
    */
   private String apiKey;

   /**
    * Set once by getInstance and never cleared here, so the Context of the first getInstance call
    * is the only one the constructor ever sees.
    */
   private static UsageReporter instance;

   /**
    * Runs once through getInstance; only logDictionaryStatus replaces apiKey afterwards.
    */
   private UsageReporter( Context ctx)
   {
      FlurryAgent.c();
      FlurryAgent.b();
      FlurryAgent.d();
      // ctx is used only for this lookup and is not stored on the instance.
      apiKey = InstalledPackages.getAnalyticsKey( ctx, firstRun );
   }

   /**
    * Later calls ignore their context argument and return the object built on the first call.
    */
   public static UsageReporter getInstance( Context context )
   {
      if (instance == null)
      {
         instance = new UsageReporter( context );
      }
      return instance;
   }

   /**
    * The session starts before the "Service created" event is sent, and the event carries the
    * device map from buildDeviceInfo.
    */
   public final void onServiceCreated( Context ctx )
   {
      configureFlurry( ctx );
      Map<String, String> params = buildDeviceInfo( ctx );
      sendEvent( ctx, "Service created", params );
   }

   /**
    * The message joins source, method and args with single spaces and then passes through
    * truncate; errMethod also serves as the error id. logExceptionWithStack has the same body.
    */
   public static void logException( Context ctx, final String errMethod, final String errArgs, Throwable e,
         final String errSource )
   {
      if (ctx == null)
         return;
      String msg = errSource + " " + errMethod + " " + errArgs;
      FlurryAgent.onError( errMethod, truncate(msg), e );
   }

   /**
    * device data as key:value param set
    * 
    * @return not null
    */
   private static Map<String, String> buildDeviceInfo( Context ctx )
   {
      Map<String, String> params = new HashMap<String, String>();
      // The value has the form "brand, model || device, abi" and is capped at 250 characters.
      params.put(
            "DeviceInfo",
            truncate( new StringBuilder().append( Build.BRAND ).append( ", " ).append( Build.MODEL ).append( " || " ).append( Build.DEVICE )
                  .append( ", " ).append( Build.CPU_ABI ).toString() ) );
      params.put( "AndroidInfo", truncate( new StringBuilder().append( Build.VERSION.CODENAME ).append( " " ).append( Build.VERSION.SDK_INT ).toString() ) );
      // InstallationAge is stored exactly as SettingsPrefs returns it, without truncate.
      params.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );

      // With an initialized SDK its version name goes in untruncated; otherwise the app's own
      // versionName is read from PackageManager.
      if (AItypeSdk.isInitialized())
         params.put( "AItypeVersion", AItypeSdk.getVersionInfo().getVersionName() );
      else
      {
         try
         {
            // If the own-package lookup fails, the empty catch leaves AItypeVersion out of the
            // map.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo( ctx.getPackageName(), 0 );
            params.put( "AItypeVersion", truncate( pi.versionName ) );
         }
         catch (PackageManager.NameNotFoundException e)
         {
         }
      }
      return params;
   }

   /**
    * An instance method because configureFlurry reads apiKey; the same holds for the other
    * non-static loggers.
    */
   public final void logEditorInfo( Context ctx, EditorInfo editorInfo, String locale, boolean showSuggestions )
   {
      if (ctx == null)
         return;
      // The session is started with apiKey before anything is logged for this field.
      configureFlurry( ctx );
      FlurryAgent.onPageView();
      // currentMode stays 0 when there is no KeyboardHost, which keyboardModeName reports as
      // "None_".
      int currentMode = 0;
      KeyboardHost host = KeyboardHost.getInstance();
      if (host != null)
         currentMode = host.getKeyboardMode();

      Map<String, String> params = new HashMap<String, String>();
      // These two raw values go in untruncated; only the combined fieldData string below is
      // capped.
      params.put( "EDITORINFO_packageName", editorInfo.packageName );
      params.put( "EDITORINFO_fieldName", editorInfo.fieldName );
      StringBuilder sb = new StringBuilder( editorInfo.packageName ).append( ", f=" ).append( editorInfo.fieldName );
      sb.append( ", o=" );
      // action bits plus the no-enter-action flag
      int parsedIme = (editorInfo.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
      // The mask keeps IME_FLAG_NO_ENTER_ACTION, so an action combined with that flag matches no
      // case and is reported as "Unknown".
      switch (parsedIme)
      {
         case EditorInfo.IME_ACTION_DONE:
            sb.append( "Done" );
            break;
         case EditorInfo.IME_ACTION_GO:
            sb.append( "Go" );
            break;
         case EditorInfo.IME_ACTION_NONE:
            sb.append( "None_" );
            break;
         case EditorInfo.IME_ACTION_NEXT:
            sb.append( "Next" );
            break;
         case EditorInfo.IME_ACTION_SEARCH:
            sb.append( "Search" );
            break;
         case EditorInfo.IME_ACTION_SEND:
            sb.append( "Send" );
            break;
         case EditorInfo.IME_ACTION_UNSPECIFIED:
            sb.append( "Unspecified" );
            break;
         default:
            sb.append( "Unknown" );
      }

      // With the mode name added, fieldData reads like "com.app, f=body, o=Send, m=Text_".
      sb.append( ", m=" ).append( keyboardModeName( currentMode ) );

      params.put( "EDITORINFO_fieldData", truncate( sb.toString() ) );

      params.put( "InputLocale", locale );
      params.put( "ShowSuggestions", String.valueOf( showSuggestions ) );
      // The raw locale is paired with whether a pack exists for its normalized form, e.g. "en_US
      // true" or "en_US false".
      params.put( "LanguagePackInstalled", locale + " " + String.valueOf( InstalledPackages.hasLanguagePack( ctx, LanguageManager.normalizeLanguage( locale ) ) ) );
      // SDK version and current server are added only when the SDK is initialized; a null version
      // info skips just that key.
      if (AItypeSdk.isInitialized())
      {
         AItypeVersionInfo info = AItypeSdk.getVersionInfo();
         if (info != null)
            params.put( "AItypeVersion", info.getVersionName() );
         params.put( "CurrentServer", AItypeSdk.getCurrentServer().toString() );
      }

      // A timed event; endKeyboardSession closes it by the same name.
      FlurryAgent.logEvent( "Keyboard in use", params, true );
   }

   /**
    * Closes the "Keyboard in use" timed event first, then ends the Flurry session.
    */
   public static void endKeyboardSession( Context ctx )
   {
      if (ctx == null)
         return;
      FlurryAgent.endTimedEvent( "Keyboard in use" );
      endSession( ctx );
   }

   public static void logThemeChanged( Context ctx, String packageName )
   {
      if (ctx == null)
         return;
      // A null packageName sends nothing at all.
      if (packageName != null)
      {
         Map<String, String> m = new HashMap<String, String>();
         m.put( "SelectedTheme", packageName );
         m.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );
         sendEvent( ctx, "ThemeChanged", m );
      }
   }

   /**
    * The key is embedded in the event name: key "sound" with true sends "PrefChange_sound" with
    * sound="true" plus InstallationAge.
    */
   public static void logPrefChange( Context ctx, String keyName, boolean value )
   {
      if (ctx == null)
         return;
      Map<String, String> m = new HashMap<String, String>();
      m.put( keyName, String.valueOf( value ) );
      m.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );
      sendEvent( ctx, "PrefChange_" + keyName, m );
   }

   public static void logPrefChange( Context ctx, String keyName, double value )
   {
      if (ctx == null)
         return;
      Map<String, String> m = new HashMap<String, String>();
      m.put( keyName, String.valueOf( value ) );
      m.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );
      sendEvent( ctx, "PrefChange_" + keyName, m );
   }

   public static void logPrefChange( Context ctx, String keyName, String value )
   {
      if (ctx == null)
         return;
      Map<String, String> m = new HashMap<String, String>();
      // String.valueOf turns a null value into the text "null", so the entry is still sent.
      m.put( keyName, String.valueOf( value ) );
      m.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );
      sendEvent( ctx, "PrefChange_" + keyName, m );
   }

   public static void logAutotextChange( Context ctx, boolean addEntry, String from, String to )
   {
      if (ctx == null)
         return;
      // Null parts become empty, so an addition of "btw" with a null replacement is logged as
      // "Add, btw, ".
      if (from == null)
         from = "";
      if (to == null)
         to = "";
      Map<String, String> m = new HashMap<String, String>();

      if (addEntry)
         m.put( "Autotext_entry", truncate( "Add, " + from + ", " + to ) );
      else
         m.put( "Autotext_entry", truncate( "Remove, " + from + ", " + to ) );
      m.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );
      sendEvent( ctx, "Autotext Change", m );
   }

   public static void logEventName( Context ctx, String eventName )
   {
      if (ctx == null)
         return;
      // The name is trimmed and capped; a null name becomes an empty event name through truncate.
      sendEvent( ctx, truncate( eventName ), null );
   }

   public static void logFloatModeTransparency( Context ctx, Map<String, String> params )
   {
      if (ctx == null)
         return;
      // A null params map makes sendEvent log the name-only variant.
      sendEvent( ctx, "user changed float mode transparency", params );
   }

   /**
    * Null becomes ""; other strings are trimmed first and then cut, so a 300-character string
    * keeps only characters 0 to 249.
    */
   private static String truncate( String original )
   {
      String limited = original;
      if (limited != null)
      {
         limited = limited.trim();
         if (limited.length() > 250)
            limited = limited.substring( 0, 250 );
      }
      else
         limited = "";

      return limited;
   }

   /**
    * Does not call configureFlurry, so sending starts no session. A null map selects the name-only
    * logEvent overload.
    */
   public static void sendEvent( Context ctx, String eventName, Map<String, String> eventParams )
   {
      if (ctx == null)
         return;
      if (eventParams == null)
         FlurryAgent.logEvent( eventName );
      else
         FlurryAgent.logEvent( eventName, eventParams );
   }

   private void configureFlurry( Context ctx )
   {
      if (ctx == null)
         return;

      // The Flurry user id is set only when the SDK is initialized and has a user id; otherwise
      // LatinIME is told whether the SDK is uninitialized.
      if (AItypeSdk.isInitialized() && AItypeSdk.getUserId() != null)
         FlurryAgent.setUserId( AItypeSdk.getUserId().toString() );
      else
      {
         try
         {
            // Any Throwable from this call is swallowed, so onStartSession below still runs.
            LatinIME.setSdkUnavailable( !AItypeSdk.isInitialized() );
         }
         catch (Throwable e)
         {}
      }
      // apiKey holds whatever the constructor or the latest logDictionaryStatus set.
      FlurryAgent.onStartSession( ctx, apiKey );
   }

   private static void endSession( Context ctx )
   {
      if (ctx == null)
         return;
      FlurryAgent.onEndSession( ctx );
   }

   /**
    * Starts the timed "User entered settings" event; logSettingsEntryAndEnd ends it.
    */
   public final void logSettingsEntry( Context ctx )
   {
      if (ctx == null)
         return;
      configureFlurry( ctx );
      FlurryAgent.logEvent( "User entered settings", null, true );
   }

   public static void logSettingsEntryAndEnd( Context ctx )
   {
      if (ctx == null)
         return;
      // Here the session ends before the timed event is closed, which is the reverse of the order
      // in endKeyboardSession.
      endSession( ctx );
      FlurryAgent.endTimedEvent( "User entered settings" );
   }

   /**
    * Counterpart of logSessionEvent for any timed event name.
    */
   public static void endSessionWithEvent( Context ctx, String eventName )
   {
      if (ctx == null)
         return;
      endSession( ctx );
      FlurryAgent.endTimedEvent( eventName );
   }

   public final void logSessionEvent( Context ctx, String eventName )
   {
      if (ctx == null)
         return;
      configureFlurry( ctx );
      FlurryAgent.logEvent( eventName, null, true );
   }

   /**
    * There is no null check here; sendEvent still drops a null ctx.
    */
   public static void logRatingDialog( Context ctx, String action )
   {
      Map<String, String> m = new HashMap<String, String>();
      m.put( "User clicked", action );
      sendEvent( ctx, "Rating dialog shown", m );

   }

   /**
    * Removals also consult getPackageAge; both branches record KeyboardInstallAge and a combined
    * package_change string.
    */
   public static void logPackageChange( Context ctx, String action, String dataString )
   {

      Map<String, String> m = new HashMap<String, String>();
      // installed is true only for ACTION_PACKAGE_REMOVED, and that branch writes
      // package_uninstall with the "Un-Installed after " prefix and the package age. Every other
      // action, null included, takes the else branch, which writes the package_install keys.
      boolean installed = Intent.ACTION_PACKAGE_REMOVED.equals( action );
      // For ACTION_PACKAGE_ADDED and "pkg", package_change becomes "Installed  pkg".
      String change = installed ? "Un-Installed after " + SettingsPrefs.getPackageAge(dataString) : "Installed ";
      if (installed)
         m.put( "package_uninstall", dataString );
      else
      {
         m.put( "package_install", dataString );
         // Joins the package string and the keyboard install age with a single space.
         m.put( "package_install_k_age", dataString + " "+ SettingsPrefs.getLastTutorialLaunchAge() );
      }
      m.put( "KeyboardInstallAge", SettingsPrefs.getLastTutorialLaunchAge() );

      m.put( "package_change", change + " " + dataString );
      sendEvent( ctx, "Package installation status change", m );
   }

   public final void logDictionaryStatus( Context ctx, String dictionaryVersionString, byte[] dictionaryVersionCode )
   {
      // Arrays.toString gives the bracketed numeric form, e.g. "[1, 2, 3]", while the next line
      // decodes the same bytes as text with the platform default charset.
      String dictionaryVersionCodeString = Arrays.toString(dictionaryVersionCode);
      String codeString = new String(dictionaryVersionCode);
      Map<String, String> m = new HashMap<String, String>();
      m.put( "action", truncate( dictionaryVersionString ) );
      // dictionaryLoaded is always sent as "true" by this method.
      m.put( "dictionaryLoaded", truncate( String.valueOf( true ) ) );
      m.put( "dictionaryVersion", truncate( dictionaryVersionCodeString ) );
      m.put( "dictionaryVersionCode", truncate( codeString ) );

      sendEvent( ctx, "Dictionary status change", m );

      // apiKey is refreshed only after the event is sent, so the new value takes effect at the
      // next configureFlurry call.
      apiKey = InstalledPackages.getAnalyticsKey( ctx, true );

   }

   /**
    * hasCustomShortcut takes precedence over customCode. Codes 2, -5, -4 and -3 select a prefix,
    * and any other code adds none; for example, customCode -4 with switchTo 1 yields
    * "Voice_Gingerbread_Text_".
    */
   public static void logKeyboardSwitch( Context ctx, int switchTo, int customCode, boolean hasCustomShortcut )
   {
      String type = "";
      if (hasCustomShortcut)
         type += "Symbols_ALT_";
      else
         if (customCode == 2)
            type += "Symbols_";
         else
            if (customCode == -5)
               type += "Symbols_ALT_";
            else
               if (customCode == -4)
                  type += "Voice_Gingerbread_";
               else
                  if (customCode == -3)
                     type += "Voice_ICS_";
      String layoutName = keyboardModeName( switchTo );
      type += layoutName;

      Map<String, String> m = new HashMap<String, String>();
      m.put( "keyboardMode", type );
      // Each shortcut-visibility entry becomes its own parameter, and String.valueOf writes a null
      // value as "null".
      Map<String, ?> shortCutMap = SettingsPrefs.getShortcutVisibilityMap();
      Set<String> keys = shortCutMap.keySet();
      for (String key : keys)
         m.put( key, String.valueOf( shortCutMap.get( key ) ) );
      sendEvent( ctx, "Keyboard Switch", m );

   }

   /**
    * The values 0 to 7 and 10 map to names that end in "_"; 8, 9 and every other value fall
    * through to "Unkown_".
    */
   private static String keyboardModeName( int switchTo )
   {
      String layoutName = "Unkown_";
      switch (switchTo)
      {
         case 5:
            layoutName = "Email_";
            break;
         case 6:
            layoutName = "Im_";
            break;
         case 0:
            layoutName = "None_";
            break;
         case 3:
            layoutName = "Phone_";
            break;
         case 2:
            layoutName = "Symbols_";
            break;
         case 1:
            layoutName = "Text_";
            break;
         case 4:
            layoutName = "Url_";
            break;
         case 7:
            layoutName = "Web_";
            break;
         case 10:
            layoutName = "Utils_";
            break;
      }
      return layoutName;
   }

   public static void logTopRowSwitch( Context ctx, boolean show, KeyboardState state, String nextLayoutName )
   {
      Map<String, String> m = new HashMap<String, String>();
      m.put( "keyboardMode", nextLayoutName );
      m.put( "showTopRow", String.valueOf( show ) );
      // A null state is reported as "Default" in both this key and keyboardTopRow.
      m.put( "topRowMode", state != null ? state.getModeName() : "Default" );
      // keyboardTopRow is added only when the row is shown, e.g. nextLayoutName "Text_" with a
      // null state gives "Text_ Default".
      if (show)
      {
         m.put( "keyboardTopRow", nextLayoutName + " " + (state != null ? state.getModeName() : "Default") );
      }
      sendEvent( ctx, "Top Row Switch", m );
   }

   public static void logPredictionState( Context ctx, boolean disableMode )
   {
      // true is logged through logPrefChange as ShowSuggestions="true"; false sends
      // PredictionDisabled with the input and selected languages.
      if (disableMode)
      {
         logPrefChange( ctx, "ShowSuggestions", disableMode );
      }
      else
      {
         Map<String, String> m = new HashMap<String, String>();
         m.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );
         m.put( "UserLanguage", SettingsPrefs.getInputLanguage() );
         m.put( "SelectedLanguages", SettingsPrefs.getSelectedLanguages() );
         sendEvent( ctx, "PredictionDisabled", m );
         return;
      }
   }

   public static void logFirstLaunch( Context ctx )
   {
      // Nothing is sent when the policy is server-managed. There is no null check, so ctx is used
      // directly.
      if (!SettingsPrefs.isServerManagedPolicy())
      {
         PackageManager packageManager = ctx.getPackageManager();
         String installerPackageName = packageManager.getInstallerPackageName( ctx.getPackageName() );
         Map<String, String> m = new HashMap<String, String>();
         // A null installer package name from PackageManager is reported as "Unknown".
         if (installerPackageName == null)
            installerPackageName = "Unknown";
         m.put( "Source", installerPackageName );
         sendEvent( ctx, "FirstLaunched", m );

      }
   }

   public static void logWizardDestroyed( Context ctx, String prefKey, String oldActivationState,
         String newActivationState )
   {
      if (ctx == null)
         return;
      Map<String, String> m = new HashMap<String, String>();
      m.put( "ActivationState", oldActivationState );
      m.put( "WizardStage", newActivationState );
      m.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );
      sendEvent( ctx, "WizardDestroyed", m );
      // Closes the timed event named by prefKey. The event from logWizardCreated is named
      // "WizardCreated", so it ends here only when prefKey equals that name.
      FlurryAgent.endTimedEvent( prefKey );
      endSession( ctx );
   }

   public final void logWizardCreated( Context ctx, String value )
   {
      if (ctx == null)
         return;
      // Starts the session before the timed "WizardCreated" event is logged.
      configureFlurry( ctx );
      Map<String, String> m = new HashMap<String, String>();
      m.put( "ActiveKeyboard", value );
      m.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );
      FlurryAgent.logEvent( "WizardCreated", m, true );
   }

   public static void logWizardNotificationShown( Context ctx, String oldActivationState, String newActivationState )
   {
      if (ctx == null)
         return;
      Map<String, String> m = new HashMap<String, String>();
      m.put( "ActivationState", oldActivationState );
      m.put( "WizardStage", newActivationState );
      m.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );
      // Sent with sendEvent only; unlike logWizardDestroyed, this neither ends a timed event nor
      // ends the session.
      sendEvent( ctx, "Wizard Notification Shown", m );
   }

   public static void logExceptionWithStack( Context ctx, final String errMethod, final String errArgs, Throwable e,
         final String errSource )
   {
      if (ctx == null)
         return;
      String msg = errSource + " " + errMethod + " " + errArgs;
      FlurryAgent.onError( errMethod, truncate( msg ), e );
   }

   public static void logLanguageAdd( Context ctx, String addedLanguages, boolean auto )
   {
      if (ctx == null)
         return;
      Map<String, String> m = new HashMap<String, String>();
      m.put( "All selected languages", truncate( addedLanguages ) );
      m.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );
      // The auto flag only picks which of the two event names is used; the parameters are the
      // same.
      if (auto)
         sendEvent( ctx, "Auto Language add", m );
      else
         sendEvent( ctx, "Manual Language add", m );
   }

   public static void logImageLoadError( Context ctx, String string, Throwable e, String contextMessage )
   {
      if (ctx == null)
         return;
      // Starts from the device map, so this event also carries DeviceInfo, AndroidInfo,
      // InstallationAge and AItypeVersion.
      Map<String, String> m = buildDeviceInfo( ctx );

      String stack = "";
      if (e != null && e.getStackTrace() != null)
         stack = Log.getStackTraceString( e );
      // With a null Throwable the text is " Null " followed by an empty stack. Otherwise it is
      // toString, a newline and the stack, and truncate keeps only its first 250 characters.
      String exception = " Null " + stack;
      if (e != null)
         exception = e.toString() + "\n" + stack;

      m.put( "ErrDevice", truncate( Build.BRAND + "," + Build.MODEL + ", SDK=" + Build.VERSION.SDK_INT + ", c="
            + contextMessage + ", msg=" + string ) );
      m.put( "Error", truncate( contextMessage + "  ImageLoadingError  " + string ) );
      m.put( "Exception", truncate( exception ) );
      sendEvent( ctx, "UserImage load error", m );

   }

   public final void logInstalledThemes( Context ctx  )
   {
      if (ctx == null)
         return;
      StringBuilder sb = new StringBuilder();
      ArrayList<ClientInfo> themePackages = InstalledPackages.getThemePackages( ctx );
      // The list is sorted with a ThemeComparator that is given this instance before it is joined.
      Collections.sort(themePackages, new ThemeComparator(this));
      if (themePackages.size() > 0)
      {
         for (ClientInfo clientInfo : themePackages)
         {
            if (clientInfo == null)
               continue;
            // Each entry adds "package_V=version, ", so the joined text ends with a trailing
            // comma; null entries are skipped, and an empty list sends "".
            sb.append( clientInfo.packageName ).append("_V=").append( clientInfo.versionName ).append( ", " ).toString();
         }
      }

      Map<String, String> m = new HashMap<String, String>();
      m.put( "InstallatedThemes", sb.toString() );
      m.put( "InstallationAge", SettingsPrefs.getLastTutorialLaunchAge() );
      sendEvent( ctx, "Get more themes clicked", m );
   }

   public static void logSearch( Context ctx, String packageName, String className, int fieldId, boolean searchClicked )
   {
      if (ctx == null)
         return;
      Map<String, String> m = new HashMap<String, String>();
      m.put( "EDITORINFO_fieldName", truncate( className ) );
      m.put( "EDITORINFO_packageName", truncate( packageName ) );
      m.put( "EDITORINFO_fieldId", String.valueOf( fieldId ) );
      // In fieldData null names are spelled "null", while the separate keys above get "" from
      // truncate.
      m.put( "EDITORINFO_fieldData", //
            truncate( "p=" + (packageName == null ? "null" : packageName) + ", fn="
                  + (className == null ? "null" : className) + ", fieldId=" + fieldId ) );
      // searchClicked chooses between the "Search done" and "Search" event names.
      sendEvent( ctx, searchClicked ? "Search done" : "Search", m );

   }

   public static void logMarketUpgrade( Context ctx, String toGoogleMarket, String refForMarketPlace, String campaign )
   {
      if (ctx == null)
         return;
      Map<String, String> m = new HashMap<String, String>();
      // Each value passes through truncate, so a null argument is sent as an empty string.
      m.put( "target_package", truncate( toGoogleMarket ) );
      m.put( "refferer", truncate( refForMarketPlace ) );
      m.put( "medium", truncate( campaign ) );
      m.put( "packageName", truncate( ctx.getPackageName() ) );

      sendEvent( ctx, "market_updgrade", m );
   }

   public static void logAItypeOffer( Context ctx, String event, String info, boolean specialOfferAccepted,
         boolean forwardToMarket, boolean specialOffer )
   {
      if (ctx == null)
         return;
      Map<String, String> m = new HashMap<String, String>();
      m.put( "step", truncate( event ) );
      m.put( "type", truncate( info ) );
      m.put( "packageName", truncate( ctx.getPackageName() ) );
      m.put( "specialOfferAccepted", String.valueOf( specialOfferAccepted ) );
      m.put( "forwardToMarket", String.valueOf( forwardToMarket ) );
      // specialOffer appears only inside this combined string, as fromEmoji.
      m.put( "data", truncate( "step=" + event + ", type=" + info + ", accepted=" + specialOfferAccepted
            + ", gotoMarket=" + forwardToMarket + ", fromEmoji=" + specialOffer ) );
      m.put( "KeyboardInstallAge", SettingsPrefs.getLastTutorialLaunchAge() );
      sendEvent( ctx, "AItypeOffer", m );
   }

   public static void logExtractedTextError( Context ctx, boolean hasParentView, boolean hasEditText )
   {
      if (ctx == null)
         return;
      Map<String, String> m = buildDeviceInfo( ctx );
      m.put( "hasParentView", String.valueOf( hasParentView ) );
      m.put( "hasEditText", String.valueOf( hasEditText ) );
      // Sends the framework resource id for the extract edit text as a decimal string.
      m.put( "editTextId", String.valueOf( android.R.id.inputExtractEditText ) );
      sendEvent( ctx, "Extracted txtview err", m );
   }

   public static void logSearchEnabled( Context ctx, boolean enabled )
   {
      if (ctx == null)
         return;
      Map<String, String> m = new HashMap<String, String>();
      m.put( "enabled", String.valueOf( enabled ) );
      // The same age value that other events send as InstallationAge is sent here under
      // KeyboardInstallAge.
      m.put( "KeyboardInstallAge", SettingsPrefs.getLastTutorialLaunchAge() );
      sendEvent( ctx, "Search enabled", m );
   }

}
