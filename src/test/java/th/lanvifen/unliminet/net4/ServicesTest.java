/*
 * Drives the Services tab of MainActivity as a user would. A provider is written to the default
 * preferences, a fresh MainActivity opens on that tab, and rows are tapped or long-pressed. The
 * confirm, choice and entry screens that follow are answered until an ACTION_CALL intent with the
 * expected tel: URI starts. Entry screens (NumberActivity, ThaiCardActivity) are built by hand
 * from the intent main started, and their result goes back to main through receiveResult with the
 * code they set. The shared main field ties the helpers together, so services must run before tap,
 * confirmAndDial or any receiveResult.
 */
package th.lanvifen.unliminet.net4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences the app reads; values written here, such as lang, stay for the rest
     * of the test method.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Contacts: row 1 holds a number written the way people save it, row 2 one that is no number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Projection, selection and order are ignored: each query returns one NUMBER row
            // chosen only by the URI's last segment. Segment '1' gives a formatted number that can
            // be cleaned, and any other segment gives '*123'.
            cursor.addRow(new Object[] {uri.getLastPathSegment().equals("1") ? "+66 81-234-5678" : "*123"});
            return cursor;
        }

        /**
         * The other operations change nothing, so every query sees the same rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The MainActivity of the latest services call; confirmAndDial and every result hand-off use
     * it, so services must run first.
     */
    private MainActivity main;

    /**
     * Writes the provider, opens a new MainActivity on the services tab and gives it 100 ms before
     * the screen is looked up. Each call replaces main, so later dialogs and intents are read from
     * the newest activity.
     */
    private View services(String provider) {
        prefs.edit().putString("provider", provider).commit();
        main = App.main();
        App.tab(main, R.id.navigation_services);
        App.wait(100);
        return App.screen(main, "Service Screen");
    }

    /**
     * Idling after the click runs the work it posted, so the dialog or started intent is there
     * when the test reads it.
     */
    private void tap(View screen, int list, int position) {
        App.row(App.list(screen, list), position).performClick();
        App.idle();
    }

    /**
     * Presses OK on the open dialog and expects a direct ACTION_CALL, which Android allows only
     * with CALL_PHONE; this is why each dialling test grants it first.
     */
    private String confirmAndDial() {
        AlertDialog dialog = App.dialog();
        App.ok(dialog);
        Intent call = App.started(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    /**
     * Reads the message of the open dialog; with no dialog open, App.dialog gives null and this
     * throws a NullPointerException.
     */
    private static String confirmMessage() {
        return ((TextView) App.dialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void theServicesTabListsEachSectionInTheChosenLanguage() {
        View screen = services("ais");
        // ais lists five free, two extra, one special and one covid service. A row shows its code
        // without the closing #, and the favourites list stays hidden while empty.
        assertEquals(5, App.list(screen, R.id.rv_free_services).getAdapter().getItemCount());
        assertEquals(2, App.list(screen, R.id.rv_extra_services).getAdapter().getItemCount());
        assertEquals(1, App.list(screen, R.id.rv_special_services).getAdapter().getItemCount());
        assertEquals(1, App.list(screen, R.id.rv_covid_services).getAdapter().getItemCount());
        View first = App.row(App.list(screen, R.id.rv_free_services), 0);
        assertEquals("Check balance", App.text(first, R.id.text1));
        assertEquals("*900*20", App.text(first, R.id.text2));
        assertEquals(View.GONE, screen.findViewById(R.id.rv_favourite).getVisibility());

        // After lang is set to th, a fresh MainActivity from services shows the first title in
        // Thai.
        prefs.edit().putString("lang", "th").commit();
        screen = services("ais");
        assertEquals("เช็คยอดเงิน", App.text(App.row(App.list(screen, R.id.rv_free_services), 0), R.id.text1));
    }

    @Test
    public void aPlainServiceConfirmsThenDialsAndDialsAtOnceWhenNotAskedAgain() {
        App.grant(Manifest.permission.CALL_PHONE);
        View screen = services("ais");
        tap(screen, R.id.rv_free_services, 0);
        assertEquals("Dial *900*20?", confirmMessage());
        // A plain service shows only its question, and the note view stays hidden.
        assertEquals(View.GONE, App.dialog().findViewById(R.id.note).getVisibility());
        ((CheckBox) App.dialog().findViewById(R.id.do_not_ask)).setChecked(true);
        // Do-not-ask is ticked before OK, so the next tap on the same row dials at once: no dialog
        // opens and the same URI starts again.
        assertEquals("tel:*900*20%23", confirmAndDial());

        tap(screen, R.id.rv_free_services, 0);
        assertNull(App.dialog());
        assertEquals("tel:*900*20%23", App.started(main).getData().toString());

        // The second extra service carries a note, which the same dialog then shows.
        tap(screen, R.id.rv_extra_services, 1);
        TextView note = App.dialog().findViewById(R.id.note);
        assertEquals("Costs 1 baht", note.getText().toString());
        assertEquals(View.VISIBLE, note.getVisibility());
    }

    @Test
    public void aTypedNumberIsDialledAfterTheAmountOrDaysItNeeds() {
        App.grant(Manifest.permission.CALL_PHONE);
        View screen = services("ais");
        // Each row holds a list position, a choice index (null when no choice follows), the
        // expected question and the expected URI. The URI joins code, typed number and chosen
        // value, so *900*21, *0812345678 and *20 give *900*21*0812345678*20 plus %23. Position 3
        // has no value and goes straight to its question.
        String[][] flows = {{"1", "1", "Transfer to 0812345678 the amount of 20 baht?", "tel:*900*21*0812345678*20%23"},
                {"2", "1", "Transfer to 0812345678 a validity of 3 days?", "tel:*900*22*0812345678*3%23"},
                {"3", null, "Dial *900*23*0812345678#?", "tel:*900*23*0812345678%23"}};
        for (String[] flow : flows) {
            tap(screen, R.id.rv_free_services, Integer.parseInt(flow[0]));
            Intent entry = App.started(main);
            NumberActivity number = Robolectric.buildActivity(NumberActivity.class, entry).setup().get();
            ((EditText) number.findViewById(R.id.et_phone)).setText("0812345678");
            // Typing a full ten-digit number, with no button pressed, is enough for NumberActivity
            // to finish by itself within this wait, returning code 18 and its result intent.
            App.wait(250);
            assertTrue(number.isFinishing());
            assertEquals(18, shadowOf(number).getResultCode());
            // The result goes back under the same request intent main started, so main resumes the
            // flow of the row that was tapped.
            shadowOf(main).receiveResult(entry, 18, shadowOf(number).getResultIntent());
            App.idle();
            if (flow[1] != null) {
                App.choose(App.dialog(), Integer.parseInt(flow[1]));
            }
            assertEquals(flow[2], confirmMessage());
            assertEquals(flow[3], confirmAndDial());
        }
    }

    @Test
    public void aPickedContactIsCheckedCleanedAndDialled() {
        App.grant(Manifest.permission.CALL_PHONE);
        // Registers Contacts under the contacts authority, so the pick below reads its rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        View screen = services("ais");
        tap(screen, R.id.rv_free_services, 3);
        Intent entry = App.started(main);
        NumberActivity number = Robolectric.buildActivity(NumberActivity.class, entry).setup().get();
        number.findViewById(R.id.bt_contact).performClick();
        // The contact button returns code 11 with no data. Main then asks for READ_CONTACTS after
        // a delay, and the grant is reported to main by hand before it opens the contact picker.
        assertEquals(11, shadowOf(number).getResultCode());
        shadowOf(main).receiveResult(entry, 11, null);
        App.wait(450);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        App.grant(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        App.wait(450);
        Intent pick = App.started(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Row 1 returns +66 81-234-5678, which is cleaned to 0812345678 and dialled with the
        // fourth free service's code, as typing it did above.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        App.idle();
        assertEquals("tel:*900*23*0812345678%23", confirmAndDial());

        screen = services("dtac");
        // With READ_CONTACTS already granted, dtac's fifth free service goes straight to the
        // picker. Row 2 returns *123, which brings the invalid-number toast and no dialog.
        tap(screen, R.id.rv_free_services, 4);
        App.wait(450);
        pick = App.started(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "2")));
        App.idle();
        assertEquals("This phone number is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(App.dialog());
    }

    @Test
    public void aThaiIdIsSubmittedOnlyWhenComplete() {
        App.grant(Manifest.permission.CALL_PHONE);
        View screen = services("ais");
        tap(screen, R.id.rv_special_services, 0);
        Intent entry = App.started(main);
        ThaiCardActivity card = Robolectric.buildActivity(ThaiCardActivity.class, entry).setup().get();
        EditText id = card.findViewById(R.id.et_thai_id);
        View submit = card.findViewById(R.id.bt_submit);
        // Twelve digits keep submit disabled. Thirteen digits enable it, but a wrong check digit
        // only shows an error dialog and leaves the activity open.
        id.setText("110170020345");
        assertFalse(submit.isEnabled());
        id.setText("1101700203451");
        assertTrue(submit.isEnabled());
        submit.performClick();
        TextView title = App.dialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("This ID card number is not valid", title.getText().toString());
        assertFalse(card.isFinishing());

        // The valid number returns code 7841 and is dialled after *900*27.
        id.setText("1101700203450");
        submit.performClick();
        assertEquals(7841, shadowOf(card).getResultCode());
        shadowOf(main).receiveResult(entry, 7841, shadowOf(card).getResultIntent());
        App.idle();
        assertEquals("tel:*900*27*1101700203450%23", confirmAndDial());
    }

    @Test
    public void choiceDialogsBuildTheCodeFromTheChoice() {
        App.grant(Manifest.permission.CALL_PHONE);
        View screen = services("dtac");
        tap(screen, R.id.rv_free_services, 1);
        // The chosen value joins the code before dtac's *9: choice 2 gives *910*21*7*9#, and
        // choice 0 of the borrow service gives *910*22*10*9#. The true service adds no *9, so its
        // choice 0 gives *920*23*3#.
        App.choose(App.dialog(), 2);
        assertEquals("Give 7 days for 5 baht?", confirmMessage());
        assertEquals("tel:*910*21*7*9%23", confirmAndDial());

        tap(screen, R.id.rv_extra_services, 0);
        App.choose(App.dialog(), 0);
        assertEquals("Borrow 10 baht for a fee of 1 baht?", confirmMessage());
        assertEquals("tel:*910*22*10*9%23", confirmAndDial());

        screen = services("true");
        tap(screen, R.id.rv_special_services, 0);
        App.choose(App.dialog(), 0);
        assertEquals("Extend validity by 3 days for 20 points?", confirmMessage());
        assertEquals("tel:*920*23*3%23", confirmAndDial());
    }

    @Test
    public void aLongPressSharesTheCodeOrTogglesTheFavourite() {
        // Nothing is dialled here, so no CALL_PHONE grant is needed.
        View screen = services("ais");
        RecyclerView free = App.list(screen, R.id.rv_free_services);
        // A long press opens a popup whose R.id.tracks group holds one item per action. The plain
        // free service has one item, which adds it to favourites and makes that list visible with
        // the service's code.
        App.row(free, 0).performLongClick();
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tracks);
        assertEquals(1, items.getChildCount());
        items.getChildAt(0).performClick();
        RecyclerView favourites = App.list(screen, R.id.rv_favourite);
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals("*900*20", App.text(App.row(favourites, 0), R.id.text2));

        // The second extra service has two items, the first sharing it. The chooser wraps the send
        // intent in EXTRA_INTENT, whose text holds the provider in capitals, the service name, its
        // dial string with # and, after a blank line, a link.
        App.row(App.list(screen, R.id.rv_extra_services), 1).performLongClick();
        items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tracks);
        assertEquals(2, items.getChildCount());
        items.getChildAt(0).performClick();
        Intent share = App.started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("AIS Check usage: *900*26*9#\n\nhttps://example.com/net4", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
