/*
 * Robolectric tests of the package detail screen. Each test opens DetailActivity for a package
 * code under a chosen provider, then checks the texts and visibilities bound from the package
 * data. The tests also cover the apply flow with its confirmation, call-permission handling,
 * analytics logs and review prompt, the auto-renewal cancel dialog, the options menu and the
 * dial-code popup. Because started intents are consumed one at a time, each dialled() call reads
 * the intent produced by the action just before it.
 */
package th.lanvifen.unliminet.net4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private DetailActivity open(String provider, String code) {
        // commit() writes synchronously, so the provider is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provider", provider).commit();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("item", code)).setup().get();
        App.idle();
        return detail;
    }

    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static int visibility(DetailActivity detail, int id) {
        return detail.findViewById(id).getVisibility();
    }

    private static String dialled(DetailActivity detail, String action) {
        Intent intent = App.started(detail);
        // Checking the action tells a direct ACTION_CALL apart from an ACTION_DIAL that only opens
        // the dialer.
        assertEquals(action, intent.getAction());
        // The URI keeps # percent-encoded, so dialling *900*101 followed by # reads
        // tel:*900*101%23.
        return intent.getData().toString();
    }

    @Test
    public void aTappedPackageShowsItsDetailAndConditions() {
        MainActivity main = App.main();
        RecyclerView internet = App.list(App.screen(main, "Package Screen - 1"), R.id.rv_internet);
        App.row(internet, 0).performClick();
        // The intent started by the row click is replayed to build the detail, so a click that
        // passes the wrong extra would show the wrong package.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, App.started(main)).setup().get();

        assertEquals("Internet 1 day", text(detail, R.id.top_title));
        // The VAT-inclusive figure is 19 × 1.07 = 20.33.
        assertEquals("19 baht (20.33 baht incl. VAT)", text(detail, R.id.tvPrice));
        assertEquals("1 days", text(detail, R.id.tvDay));
        assertEquals("Internet 1GB at 4Mbps, then 128Kbps", text(detail, R.id.tvDescription));
        assertEquals("Dial *900*101", text(detail, R.id.tvDialCode));
        assertEquals("1GB", text(detail, R.id.tvData));
        assertEquals("4Mbps", text(detail, R.id.tvSpeed));
        assertEquals("128Kbps", text(detail, R.id.tvLowSpeed));
        // A plain internet package shows no renewal warning, no social logo and no time limit.
        assertEquals(View.GONE, visibility(detail, R.id.tvAutoRenewal));
        assertEquals(View.GONE, visibility(detail, R.id.ivSocialLogo));
        assertEquals(View.GONE, visibility(detail, R.id.timelimit));

        // The notes start hidden. The first click on the condition header shows them and sets its
        // background to condition_hide; the second click sets it back to condition_expand.
        assertEquals(View.GONE, visibility(detail, R.id.tvNotes));
        detail.findViewById(R.id.tvCondition).performClick();
        assertEquals(View.VISIBLE, visibility(detail, R.id.tvNotes));
        assertTrue(text(detail, R.id.tvNotes).startsWith("1. Speed may drop"));
        assertEquals(R.drawable.condition_hide,
                shadowOf(detail.findViewById(R.id.tvCondition).getBackground()).getCreatedFromResId());
        detail.findViewById(R.id.tvCondition).performClick();
        assertEquals(R.drawable.condition_expand,
                shadowOf(detail.findViewById(R.id.tvCondition).getBackground()).getCreatedFromResId());
    }

    @Test
    public void eachPackageTypeShowsItsBenefits() {
        // Each open() builds a new activity for another code, and the asserts check which benefit
        // views each package type fills in.
        DetailActivity callAndWifi = open("ais", "*900*102");
        assertEquals("Free calls in network, 24 hours", text(callAndWifi, R.id.tvFreeCall));
        assertEquals(View.VISIBLE, visibility(callAndWifi, R.id.tvFreeWifi));
        // A package without a low speed shows "-", the parser's default.
        assertEquals("-", text(callAndWifi, R.id.tvLowSpeed));

        DetailActivity line = open("ais", "*900*103");
        // The LINE package shows line_logo instead of the data table, and its description is built
        // from the price and the days.
        assertEquals(R.drawable.line_logo, shadowOf(((android.widget.ImageView) line.findViewById(R.id.ivSocialLogo)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, visibility(line, R.id.loDataTable));
        assertEquals("Unlimited LINE for 9 baht, 1 days", text(line, R.id.tvDescription));

        assertEquals("Free internet 500MB", text(open("ais", "*900*104"), R.id.tvFreeInternet));

        DetailActivity freefire = open("ais", "*900*105");
        assertEquals("12 baht", text(freefire, R.id.tvPrice));
        assertEquals("As the main promotion", text(freefire, R.id.tvLowSpeed));

        assertEquals(View.GONE, visibility(open("ais", "*900*106"), R.id.loDataTable));
        // Only this package, among those opened here, is checked for a visible time limit.
        assertEquals(View.VISIBLE, visibility(open("ais", "*900*3003"), R.id.timelimit));

        DetailActivity booster = open("ais", "*900*507");
        assertEquals("Internet booster", text(booster, R.id.tvPackageTypeLogo));
        assertEquals("Free calls to all networks, 60 min", text(booster, R.id.tvFreeCall));

        // Under DTAC the local-call image appears and the WiFi benefit has its own text.
        DetailActivity dtac = open("dtac", "*910*701");
        assertEquals(View.VISIBLE, visibility(dtac, R.id.ivDtacLocalCall));
        assertEquals("Free WiFi", text(dtac, R.id.tvFreeWifi));

        assertEquals("900 baht", text(open("true", "*920*18001"), R.id.tvPrice));
    }

    @Test
    public void applyDialsTheCodeRecordsThePurchaseAndAsksForAReviewOnTheThirdCall() {
        App.grant(Manifest.permission.CALL_PHONE);
        // Seeding reviewedCount with 1 counts one earlier apply. The first apply here therefore
        // brings no review, and the next one, the third overall, does.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("reviewedCount", 1).commit();
        DetailActivity detail = open("ais", "*900*101");

        detail.findViewById(R.id.btnApply).performClick();
        AlertDialog confirm = App.dialog();
        // The confirmation quotes the VAT-inclusive price.
        assertEquals("Apply the 1-day internet package for 20.33 baht incl. VAT?", App.message(confirm));
        App.ok(confirm);
        // With CALL_PHONE granted and callInApp unset, OK calls the code directly.
        assertEquals("tel:*900*101%23", dialled(detail, Intent.ACTION_CALL));
        // Analytics are checked through Robolectric's captured log. The purchase event carries the
        // price before VAT, 19, and the Google Analytics hit names the dial code as the product
        // id.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("ecommerce_purchase") && log.msg.contains("value=19")));
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream()
                .anyMatch(log -> log.msg.contains("&pa=purchase") && log.msg.contains("&pr1id=*900*101")));
        // After the first purchase, no further dialog is showing.
        assertNull(App.dialog());

        detail.findViewById(R.id.btnApply).performClick();
        App.ok(App.dialog());
        // The dialog showing after OK on the second apply is the review request.
        AlertDialog review = App.dialog();
        assertEquals("Please rate it in the store", App.message(review));
    }

    @Test
    public void applyWithoutCallPermissionOrCallInAppUsesTheDialer() {
        DetailActivity detail = open("ais", "*900*101");
        detail.findViewById(R.id.btnApply).performClick();
        App.ok(App.dialog());
        // Without CALL_PHONE, OK asks for the permission, and feeding back a denial makes the
        // activity open the dialer instead.
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("tel:*900*101%23", dialled(detail, Intent.ACTION_DIAL));

        // With callInApp stored as false, OK goes to ACTION_DIAL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("callInApp", false).commit();
        detail.findViewById(R.id.btnApply).performClick();
        App.ok(App.dialog());
        assertEquals("tel:*900*101%23", dialled(detail, Intent.ACTION_DIAL));
    }

    @Test
    public void theRenewalWarningDialsThePackageOrTheDefaultCancelCode() {
        App.grant(Manifest.permission.CALL_PHONE);
        // *900*3001 has its own cancel code, which the renewal text names and OK dials.
        DetailActivity own = open("ais", "*900*3001");
        assertEquals("Renews automatically. Tap to cancel with *900*3009", text(own, R.id.tvAutoRenewal));
        own.findViewById(R.id.tvAutoRenewal).performClick();
        assertEquals("Dial *900*3009 to cancel the renewal?", App.message(App.dialog()));
        App.ok(App.dialog());
        assertEquals("tel:*900*3009%23", dialled(own, Intent.ACTION_CALL));

        // *900*703 has no cancel code, so the text offers a free cancel and OK dials tel:*777,
        // with no encoded #.
        DetailActivity free = open("ais", "*900*703");
        assertEquals("Renews automatically. Tap to cancel for free", text(free, R.id.tvAutoRenewal));
        free.findViewById(R.id.tvAutoRenewal).performClick();
        App.ok(App.dialog());
        assertEquals("tel:*777", dialled(free, Intent.ACTION_CALL));

        // denyPermissions undoes the grant made at the start of the test, so this cancel goes
        // through the permission request and, on denial, the dialer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        DetailActivity denied = open("dtac", "*910*9001");
        denied.findViewById(R.id.tvAutoRenewal).performClick();
        App.ok(App.dialog());
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("tel:*910*9009*9%23", dialled(denied, Intent.ACTION_DIAL));
    }

    @Test
    public void menuChecksBalanceAndCurrentPackageAndTogglesTheFavourite() {
        App.grant(Manifest.permission.CALL_PHONE);
        // The balance and current-package codes dialled here are the DTAC ones.
        DetailActivity detail = open("dtac", "*910*101");
        App.select(detail, R.id.action_check_balance);
        assertEquals("tel:*122*9%23", dialled(detail, Intent.ACTION_CALL));
        App.select(detail, R.id.action_check_current_package);
        assertEquals("tel:*126*9%23", dialled(detail, Intent.ACTION_CALL));

        // Each select flips the favourite. menuItem rebuilds the menu, so the icon shows the state
        // after each flip: yellow after the first, gray after the second.
        App.select(detail, R.id.action_favourite);
        assertEquals(R.drawable.ic_star_yellow_32dp,
                shadowOf(App.menuItem(detail, R.id.action_favourite).getIcon()).getCreatedFromResId());
        App.select(detail, R.id.action_favourite);
        assertEquals(R.drawable.ic_star_gray_32dp,
                shadowOf(App.menuItem(detail, R.id.action_favourite).getIcon()).getCreatedFromResId());
    }

    @Test
    public void theDialCodeSharesAndSavesAsAContact() {
        DetailActivity detail = open("ais", "*900*101");
        // Clicking the dial code opens a popup whose tracks container holds two items, share first
        // and save as contact second.
        detail.findViewById(R.id.tvDialCode).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = popup.getContentView().findViewById(R.id.tracks);
        assertEquals(2, items.getChildCount());

        items.getChildAt(0).performClick();
        Intent chooser = App.started(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, and its text joins the title, the code and a
        // link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Internet 1 day: *900*101\n\nhttps://example.com/net4", share.getStringExtra(Intent.EXTRA_TEXT));

        items.getChildAt(1).performClick();
        // Saving first asks for WRITE_CONTACTS. After the grant and a granted result, the contact
        // insert starts with the bare code as its phone.
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CONTACTS, request.requestedPermissions[0]);
        App.grant(Manifest.permission.WRITE_CONTACTS);
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent insert = App.started(detail);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("*900*101", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
