/*
 * Robolectric tests of MainActivity's options menu and settings. They cover the in-app call
 * toggle, the privacy link gated on connectivity, the settings screen shown over the tabs, and the
 * language change and new-icon clearing that restart the activity into the settings. They also
 * cover the one-time provider guide toast. The tests read default shared preferences directly to
 * check what the menu stored, and they follow each restart by replaying the started intent into a
 * fresh MainActivity.
 */
package th.lanvifen.unliminet.net4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Gives the first attached SettingsFragment, or null when the settings are not showing.
     */
    private static SettingsFragment settings(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                return (SettingsFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void theCallToggleStoresItsStateAndCallsThenUseTheDialer() {
        MainActivity main = App.main();
        MenuItem toggle = App.menuItem(main, R.id.action_call_toggle);
        // With callInApp unset, the toggle starts checked; selecting it stores false, and the
        // rebuilt menu shows it unchecked.
        assertTrue(toggle.isChecked());
        main.onOptionsItemSelected(toggle);
        assertFalse(prefs.getBoolean("callInApp", true));
        assertFalse(App.menuItem(main, R.id.action_call_toggle).isChecked());

        App.tab(main, R.id.navigation_services);
        // Advancing 100 ms lets any delayed posts from the services tab run before its list is
        // read.
        App.wait(100);
        App.row(App.list(App.screen(main, "Service Screen"), R.id.rv_free_services), 0).performClick();
        App.ok(App.dialog());
        // With callInApp off, confirming a free service opens the dialer.
        assertEquals(Intent.ACTION_DIAL, App.started(main).getAction());
    }

    @Test
    public void thePrivacyPolicyOpensOnlyWithANetwork() {
        MainActivity main = App.main();
        App.select(main, R.id.action_privacy_policy);
        Intent view = App.started(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/net4/privacy", view.getDataString());

        // Once there is no active network, the link action shows a message and starts no intent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        App.select(main, R.id.action_privacy_policy);
        assertEquals("Please connect to the internet before opening the link", App.message(App.dialog()));
        assertNull(App.started(main));
    }

    @Test
    public void settingsShowOverTheTabWithTheVersionAndUpReturns() {
        MainActivity main = App.main();
        App.select(main, R.id.action_settings);
        assertNotNull(settings(main));
        // While the settings show, the navigation and logo are hidden, the title shows the
        // version, and the settings item is missing from the menu.
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.logo).getVisibility());
        assertEquals("Net4 version 4.0", App.text(main.getWindow().getDecorView(), R.id.top_title));
        assertNull(App.menuItem(main, R.id.action_settings));

        // android.R.id.home is the Up button, which removes the settings and restores the tabs and
        // the provider title.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        App.idle();
        assertNull(settings(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation).getVisibility());
        assertEquals("Net4 AIS", App.text(main.getWindow().getDecorView(), R.id.top_title));
    }

    @Test
    public void choosingALanguageRestartsIntoTheSettings() {
        MainActivity main = App.main();
        App.select(main, R.id.action_settings);
        ListPreference lang = settings(main).findPreference("lang");
        // After the value changes, the activity stores th, finishes, and starts again with action
        // lang; replaying that intent opens straight into the settings.
        lang.setValue("th");
        App.idle();
        assertTrue(main.isFinishing());
        Intent restart = App.started(main);
        assertEquals("lang", restart.getAction());
        assertEquals("th", prefs.getString("lang", ""));
        MainActivity thai = App.main(restart);
        assertNotNull(settings(thai));

        // In the restarted app, the tab titles, and a new detail screen's title, dial text and
        // apply button, come out in Thai.
        Menu tabs = ((BottomNavigationView) thai.findViewById(R.id.navigation)).getMenu();
        assertEquals("1 วัน", tabs.getItem(0).getTitle().toString());
        assertEquals("บริการ", tabs.getItem(4).getTitle().toString());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(thai, DetailActivity.class).putExtra("item", "*900*101")).setup().get();
        assertEquals("เน็ต 1 วัน", App.text(detail.getWindow().getDecorView(), R.id.top_title));
        assertEquals("กด *900*101", App.text(detail.getWindow().getDecorView(), R.id.tvDialCode));
        assertEquals("สมัคร", App.text(detail.getWindow().getDecorView(), R.id.btnApply));
    }

    @Test
    public void clearingTheNewIconsAsksThenMarksEveryPackageSeenAndRestartsIntoTheSettings() {
        SharedPreferences cache = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Storing only *900*101 as seen leaves the other packages marked new.
        cache.edit().putString("aisPrePaidPackages", "*900*101").commit();
        MainActivity main = App.main();
        App.tab(main, R.id.navigation_7days);
        App.select(main, R.id.action_settings);
        Preference clear = settings(main).findPreference("clear_new_packages_icon");
        clear.performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This preference uses the framework AlertDialog, not the androidx one, so it is read
        // through ShadowAlertDialog rather than App.dialog().
        assertEquals("Clear the new icon of every package?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();

        // After OK, the saved list also holds *900*102, so that package no longer counts as new.
        assertTrue(cache.getString("aisPrePaidPackages", "").contains("*900*102"));
        assertTrue(main.isFinishing());
        Intent restart = App.started(main);
        assertEquals("restartSettingIntent", restart.getAction());
        // The restart is the only intent started.
        assertNull(App.started(main));
        assertNotNull(settings(App.main(restart)));
    }

    @Test
    public void theFirstStartShowsTheProviderGuideOnce() {
        // On the first start, the guide toast shows within a second and firstOpen is stored as
        // false.
        App.main();
        App.wait(1000);
        assertEquals("Change the provider from the menu", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("firstOpen", true));
        // Running 3 s more lets any remaining delayed posts from the first start finish before the
        // toast count is reset.
        App.wait(3000);

        ShadowToast.reset();
        // A second start, with firstOpen already false, shows no toast.
        App.main();
        App.wait(1000);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
