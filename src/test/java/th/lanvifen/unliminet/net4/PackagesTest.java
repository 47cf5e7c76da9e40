/*
 * Robolectric tests of the package lists. They cover tab contents and screen analytics, reopening
 * on the last tab, and provider switching with its theme, logo, tabs and packages. They also cover
 * favourites added from the detail screen, the new-package icon, and PackageList and PackParser
 * used directly. The new icon depends on the codes saved under aisPrePaidPackages in the app-named
 * private preferences, where a code is followed by a semicolon.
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
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import th.lanvifen.unliminet.net4.model.PackParser;
import th.lanvifen.unliminet.net4.model.PackageList;
import th.lanvifen.unliminet.net4.model.PackageObject;
import th.lanvifen.unliminet.net4.model.Provider;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The resource id the drawable was created from tells which icon a row shows.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachTabShowsItsListsAndTheLastTabReopens() {
        MainActivity main = App.main();
        App.tab(main, R.id.navigation_7days);
        View week = App.screen(main, "Package Screen - 7");
        // Switching tabs logs a screen-view hit naming the tab, read back from Robolectric's
        // captured log.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream()
                .anyMatch(log -> log.msg.contains("&t=screenview") && log.msg.contains("&cd=Package Screen 7")));
        assertEquals(2, App.list(week, R.id.rv_internet).getAdapter().getItemCount());
        assertEquals(1, App.list(week, R.id.rv_social).getAdapter().getItemCount());

        App.tab(main, R.id.navigation_booster);
        View booster = App.screen(main, "Package Screen - Booster");
        assertEquals("Internet booster", App.text(booster, R.id.tv_internet_title));
        // The booster tab hides the social title and lists the boosters in the internet list.
        assertEquals(View.GONE, booster.findViewById(R.id.tv_social_title).getVisibility());
        RecyclerView boosters = App.list(booster, R.id.rv_internet);
        assertEquals("1GB, 1 day for 10 baht", App.text(App.row(boosters, 0), R.id.text1));
        assertEquals("3GB + calls, 7 days for 49 baht", App.text(App.row(boosters, 1), R.id.text1));

        // A new MainActivity reopens on the last selected tab, booster, with its fragment
        // attached.
        MainActivity again = App.main();
        assertEquals(R.id.navigation_booster, ((BottomNavigationView) again.findViewById(R.id.navigation)).getSelectedItemId());
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("Package Screen - Booster"));
    }

    @Test
    public void switchingProviderRestartsWithItsThemeMenuAndPackages() {
        MainActivity main = App.main();
        // Selecting DTAC finishes MainActivity and starts it again; replaying that intent gives
        // the DTAC title, colour, logo, tabs and packages.
        App.select(main, R.id.action_dtac);
        Intent restart = App.started(main);
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity dtac = App.main(restart);
        assertEquals("Net4 DTAC", App.text(dtac.getWindow().getDecorView(), R.id.top_title));
        TypedValue primary = new TypedValue();
        dtac.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        // With resolveRefs true, data holds the resolved colour value, so it compares with the
        // DTAC primary colour.
        assertEquals(dtac.getResources().getColor(R.color.colorPrimaryDtac), primary.data);
        assertEquals(R.drawable.ic_unliminet_dtac, icon(dtac.getWindow().getDecorView(), R.id.logo));
        BottomNavigationView navigation = dtac.findViewById(R.id.navigation);
        // DTAC has a months tab and no booster tab.
        assertNotNull(navigation.getMenu().findItem(R.id.navigation_months));
        assertNull(navigation.getMenu().findItem(R.id.navigation_booster));
        RecyclerView internet = App.list(App.screen(dtac, "Package Screen - 1"), R.id.rv_internet);
        assertEquals(1, internet.getAdapter().getItemCount());
        // text2 holds a row's dial code.
        assertEquals("*910*101", App.text(App.row(internet, 0), R.id.text2));

        App.tab(dtac, R.id.navigation_months);
        View months = App.screen(dtac, "Package Screen - Months");
        assertEquals("Monthly packages (DTAC)", App.text(months, R.id.tv_internet_title));
        assertEquals(1, App.list(months, R.id.rv_internet).getAdapter().getItemCount());
    }

    @Test
    public void aFavouriteFromTheDetailShowsInItsTabAtOnceAndAfterARestart() {
        MainActivity main = App.main();
        View day = App.screen(main, "Package Screen - 1");
        // The favourite list stays hidden while it is empty.
        assertEquals(View.GONE, day.findViewById(R.id.rv_favourite).getVisibility());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(main, DetailActivity.class).putExtra("item", "*900*103")).setup().get();
        // Favouriting in a detail activity updates the day tab's list at once, without recreating
        // MainActivity, and the row shows a yellow star.
        App.select(detail, R.id.action_favourite);
        RecyclerView favourites = App.list(day, R.id.rv_favourite);
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("*900*103", App.text(App.row(favourites, 0), R.id.text2));
        assertEquals(R.drawable.ic_star_yellow_32dp, icon(App.row(favourites, 0), R.id.imageViewMore));

        // A fresh MainActivity still lists the favourite, so it was stored.
        favourites = App.list(App.screen(App.main(), "Package Screen - 1"), R.id.rv_favourite);
        assertEquals(1, favourites.getAdapter().getItemCount());
    }

    @Test
    public void packagesNewSinceTheLastLoadCarryTheNewIconUntilOpened() {
        App.main();
        SharedPreferences cache = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        String saved = cache.getString("aisPrePaidPackages", "");
        // The first start saves the loaded codes. Removing *900*102 makes the next start treat
        // that package as new.
        assertTrue(saved.contains("*900*102;"));
        cache.edit().putString("aisPrePaidPackages", saved.replace("*900*102;", "")).commit();

        MainActivity later = App.main();
        RecyclerView internet = App.list(App.screen(later, "Package Screen - 1"), R.id.rv_internet);
        // Row 0 keeps the hot icon, while row 1 shows the new icon.
        assertEquals(R.drawable.ic_whatshot_32dp, icon(App.row(internet, 0), R.id.imageViewMore));
        assertEquals(R.drawable.ic_new_releases_32dp, icon(App.row(internet, 1), R.id.imageViewMore));
        App.row(internet, 1).performClick();

        // Building the detail from that row's intent marks the package as opened, so after another
        // start the row shows the plain info icon.
        Robolectric.buildActivity(DetailActivity.class, App.started(later)).setup();
        internet = App.list(App.screen(App.main(), "Package Screen - 1"), R.id.rv_internet);
        assertEquals(android.R.drawable.ic_menu_info_details, icon(App.row(internet, 1), R.id.imageViewMore));
    }

    @Test
    public void disabledPackagesAndThoseForANewerAppAreLeftOut() {
        // getPackage gives null for any code the load leaves out.
        PackageList.INSTANCE.loadNewResource(new Provider("ais"), app);
        assertNotNull(PackageList.INSTANCE.getPackage("*900*101"));
        assertNull(PackageList.INSTANCE.getPackage("*900*107"));
        assertNull(PackageList.INSTANCE.getPackage("*900*108"));
    }

    @Test
    public void parserReadsCallsAndFillsMissingSpeeds() {
        PackParser parser = new PackParser(app);
        // base is a minimal package JSON without its closing brace, so each case appends one field
        // and then the brace.
        String base = "{\"code\":\"*1\",\"type\":\"internet\",\"day\":1,\"price\":9";
        // Each call string sets its matching flag. all,60min sets call with callMin 60, and an
        // unrecognised value leaves call false and callMin 0.
        assertTrue(parser.parse(base + ",\"call\":\"ais,24hrs\"}").getCallAis24());
        assertTrue(parser.parse(base + ",\"call\":\"ais,5am-5pm\"}").getCallAis5am5pm());
        assertTrue(parser.parse(base + ",\"call\":\"ais,5am-6pm\"}").getCallAis5am6pm());
        assertTrue(parser.parse(base + ",\"call\":\"ais,all,24hrs\"}").getCallAisAll24());
        assertTrue(parser.parse(base + ",\"call\":\"dtac,24hrs\"}").getCallDtac24());
        assertTrue(parser.parse(base + ",\"call\":\"true,24hrs\"}").getCallTrue24());
        PackageObject minutes = parser.parse(base + ",\"call\":\"all,60min\"}");
        assertTrue(minutes.getCall());
        assertEquals(Integer.valueOf(60), minutes.getCallMin());
        PackageObject unknown = parser.parse(base + ",\"call\":\"my,night\"}");
        assertFalse(unknown.getCall());
        assertEquals(Integer.valueOf(0), unknown.getCallMin());

        // Without data, speed or low fields, the parser fills in Unlimited, Max speed and "-". The
        // Thai low value here becomes As the main promotion, and a value such as 1Mbps is kept as
        // given.
        PackageObject plain = parser.parse(base + "}");
        assertEquals("Unlimited", plain.getData());
        assertEquals("Max speed", plain.getSpeed());
        assertEquals("-", plain.getLow());
        assertEquals("As the main promotion", parser.parse(base + ",\"low\":\"ตามโปรหลัก\"}").getLow());
        assertEquals("1Mbps", parser.parse(base + ",\"low\":\"1Mbps\"}").getLow());
    }
}
