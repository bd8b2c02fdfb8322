/*
 * Tests the language selection screen and the list behind it: which languages stay checked and are
 * saved on pause, how LocaleListBuilder groups saved languages under a preferred header ahead of
 * the rest, and how language pack rows show an installed version or a download button. freshState
 * clears the saved selection and the static installed-package cache; JUnit runs it before each
 * test, and the last test calls it again after removing a package.
 */
package com.solrefen.android.ui.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.InstalledPackages;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionTest {

    @Before
    public void freshState() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsPrefs.init(app);
        // Removing selected_languages makes each test start with no stored choice.
        SettingsPrefs.getPreferences().edit().remove("selected_languages").commit();
        // the installed-package cache lives as long as the process; this test installs packages
        ReflectionHelpers.setStaticField(InstalledPackages.class, "aitypePackages", null);
    }

    /**
     * Linear search by locale.toString(), for example "it_IT" or "fr"; rows with a null locale are
     * skipped, and an absent locale fails with the locale as message.
     */
    private static int indexOf(LanguageAdapter adapter, String locale) {
        for (int i = 0; i < adapter.getCount(); i++) {
            LocaleItem item = (LocaleItem) adapter.getItem(i);
            if (item.locale != null && item.locale.toString().equals(locale))
                return i;
        }
        throw new AssertionError(locale);
    }

    @Test
    public void checkedLanguagesAreSavedOnPause() {
        // "fr" is stored before setup, so the screen opens with French already checked.
        SettingsPrefs.getPreferences().edit().putString("selected_languages", "fr").commit();
        ActivityController<LanguageSelectionActivity> controller =
                Robolectric.buildActivity(LanguageSelectionActivity.class).setup();
        // The language list is the first child of contentAnimator.
        ListView list = (ListView) controller.get().contentAnimator.getChildAt(0);
        LanguageAdapter adapter = (LanguageAdapter) list.getAdapter();

        // getView builds a fresh row each time; its checkbox click turns Italian on, and the click
        // below turns the already checked French off, so pause saves exactly "it_IT".
        View italian = adapter.getView(indexOf(adapter, "it_IT"), null, list);
        italian.findViewById(ViewIds.language_checkbox).performClick();
        View french = adapter.getView(indexOf(adapter, "fr"), null, list);
        french.findViewById(ViewIds.language_checkbox).performClick();
        controller.pause();
        assertEquals("it_IT", SettingsPrefs.getSelectedLanguages());
    }

    @Test
    public void selectedLanguagesComeFirstUnderTheirHeader() {
        List items = new LocaleListBuilder(RuntimeEnvironment.getApplication()).getLanguageItems();
        // With nothing saved the list starts straight with the other languages header.
        assertEquals(StringIds.other_languages_title, ((HeaderItem) items.get(0)).titleResId);

        SettingsPrefs.getPreferences().edit().putString("selected_languages", "fr,pt").commit();
        // With "fr,pt" saved: preferred header, fr, pt, other header, then only rows whose
        // isPreferred is false.
        items = new LocaleListBuilder(RuntimeEnvironment.getApplication()).getLanguageItems();
        assertEquals(StringIds.preferred_languages_title, ((HeaderItem) items.get(0)).titleResId);
        assertEquals("fr", ((LocaleItem) items.get(1)).locale.toString());
        assertEquals("pt", ((LocaleItem) items.get(2)).locale.toString());
        assertEquals(StringIds.other_languages_title, ((HeaderItem) items.get(3)).titleResId);
        for (Object item : items.subList(4, items.size()))
            assertFalse(((LocaleItem) item).isPreferred);

        // a language saved without its country is listed as its country's row
        SettingsPrefs.getPreferences().edit().putString("selected_languages", "sk").commit();
        // "sk" comes back as a single sk_SK row under the preferred header, with the other header
        // right after.
        items = new LocaleListBuilder(RuntimeEnvironment.getApplication()).getLanguageItems();
        assertEquals(StringIds.preferred_languages_title, ((HeaderItem) items.get(0)).titleResId);
        assertEquals("sk_SK", ((LocaleItem) items.get(1)).locale.toString());
        assertEquals(StringIds.other_languages_title, ((HeaderItem) items.get(2)).titleResId);
    }

    @Test
    public void languagePackRowsShowInstalledVersionOrDownloadLink() {
        Context app = RuntimeEnvironment.getApplication();
        // Fakes a pack for "de" with version name "1.5", sharing the app's uid.
        PackageInfo pack = new PackageInfo();
        pack.packageName = "com.solrefen.android.lang.de";
        pack.versionName = "1.5";
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = pack.packageName;
        shadowOf(app.getPackageManager()).installPackage(pack);
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid,
                app.getPackageName(), pack.packageName);

        LanguageSelectionActivity screen = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        ListView list = (ListView) screen.contentAnimator.getChildAt(0);
        LanguageAdapter adapter = (LanguageAdapter) list.getAdapter();

        // An installed pack's row reads its version and hides the download button.
        View german = adapter.getView(indexOf(adapter, "de_DE"), null, list);
        assertEquals("Installed (version: 1.5)",
                ((TextView) german.findViewById(ViewIds.language_summary)).getText().toString());
        assertEquals(View.GONE, german.findViewById(ViewIds.download_button).getVisibility());

        // The Danish pack is not installed, so its download button starts a store intent for that
        // pack's package.
        View danish = adapter.getView(indexOf(adapter, "da_DK"), null, list);
        danish.findViewById(ViewIds.download_button).performClick();
        assertEquals("market://details?id=com.solrefen.android.lang.da",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // the pack removed: the next scan no longer finds it
        shadowOf(app.getPackageManager()).deletePackage(pack.packageName);
        // Only the app's own name is left under the uid, replacing the earlier list.
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        // Clearing the cache again makes the next scan see the removal.
        freshState();
        assertFalse(InstalledPackages.hasLanguagePack(app, "de"));
    }
}
