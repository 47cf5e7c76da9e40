/*
 * Checks, under Robolectric, the rules the app applies before it dials or describes a package. It
 * covers how CallLauncher turns a provider and a service code into a tel: URI, how PhoneNumber
 * cleans or rejects a number, and IdCardValidator's length and check-digit rule. It also covers
 * how PackageNotes numbers the notes of a package that PackParser reads from JSON, and which
 * question CallConfirmDialog asks for each provider and service. The dial and dialog checks share
 * one pattern: act on a bare Activity, then read back what it started or showed through the App
 * test helpers.
 */
package th.lanvifen.unliminet.net4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.lanvifen.unliminet.net4.favourite.CallLauncher;
import th.lanvifen.unliminet.net4.favourite.IdCardValidator;
import th.lanvifen.unliminet.net4.favourite.PackageNotes;
import th.lanvifen.unliminet.net4.favourite.PhoneNumber;
import th.lanvifen.unliminet.net4.model.PackParser;
import th.lanvifen.unliminet.net4.model.PackageObject;
import th.lanvifen.unliminet.net4.model.Service;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The Robolectric application context, used for the parser, the notes and the default
     * preferences whose provider value changes the confirm dialog's question.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Dials through a new CallLauncher and returns, as text, the data URI of the intent
     * App.started reports for the activity, so each check relies on dialNumber starting that
     * intent on the same activity.
     */
    private static String dialled(Activity activity, String code, String provider) {
        new CallLauncher(activity, code, provider).dialNumber();
        return App.started(activity).getData().toString();
    }

    @Test
    public void dialStringsCloseCodesAndStripPromoCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // In the URI a '#' is written %23. For ais, *123 gains a closing # and *123# keeps its
        // single one, yet *137 and 1678 stay open, so not every code is closed. For dtac, *9 goes
        // before the #, again without doubling a code that already ends in *9#.
        assertEquals("tel:*123%23", dialled(activity, "*123", "ais"));
        assertEquals("tel:*123%23", dialled(activity, "*123#", "ais"));
        assertEquals("tel:*137", dialled(activity, "*137", "ais"));
        assertEquals("tel:1678", dialled(activity, "1678", "ais"));
        assertEquals("tel:*123*9%23", dialled(activity, "*123", "dtac"));
        assertEquals("tel:*123*9%23", dialled(activity, "*123*9#", "dtac"));
        assertEquals("tel:*910*9009*9%23", dialled(activity, "*910*9009", "dtac"));
        // *29*8794854 and *52*17407419 keep only their first segment, while *11*8794854 keeps its
        // second, so which tail is dropped depends on the code and not only on the provider.
        assertEquals("tel:*29%23", dialled(activity, "*29*8794854", "true"));
        assertEquals("tel:*11*8794854%23", dialled(activity, "*11*8794854", "true"));
        assertEquals("tel:*52%23", dialled(activity, "*52*17407419", "ais"));
    }

    @Test
    public void phoneNumbersAreCleanedOrRejected() {
        // A +66 prefix turns into a leading 0, and spaces, dashes and brackets go. Eight digits
        // fail with the length error, a star fails even with ten digits, and null gives an invalid
        // number rather than an exception.
        assertEquals("0812345678", new PhoneNumber("+66 81-234-5678").getNumber());
        assertEquals("0812345678", new PhoneNumber("(081) 234 5678").getNumber());
        assertEquals("< 9", new PhoneNumber("12345678").getError());
        assertEquals("special character", new PhoneNumber("*1234567890").getError());
        assertFalse(new PhoneNumber(null).isValid());
    }

    @Test
    public void idCardsNeedThirteenDigitsAndTheirCheckDigit() {
        // Weighting the first twelve digits 13 down to 2 gives 144. 144 mod 11 is 1 and (11 - 1)
        // mod 10 is 0, matching the last digit of the valid number; the same digits ending in 1
        // fail, as do the twelve digits alone.
        assertTrue(IdCardValidator.instance.isValid("1101700203450"));
        assertFalse(IdCardValidator.instance.isValid("1101700203451"));
        assertFalse(IdCardValidator.instance.isValid("110170020345"));
    }

    @Test
    public void notesFollowTheTypeProviderAndFlags() {
        PackParser parser = new PackParser(app);
        // An internet package with free calls given as provider and hours, plus WiFi. For ais it
        // yields seven notes, one 'n. text' line each, with the package-end, WiFi and call notes
        // in that order from note 3 and the call-end note last.
        PackageObject callAndWifi = parser.parse("{\"code\":\"*1\",\"type\":\"internet\",\"day\":1,\"price\":9,"
                + "\"call\":\"ais,24hrs\",\"wifi\":true}");
        PackageNotes ais = new PackageNotes(app, callAndWifi, parser.resources(callAndWifi, "ais"), "ais");
        assertEquals(7, ais.getCount());
        assertTrue(ais.getNotesText().contains("3. The package ends at midnight of the day applied\n"
                + "4. WiFi is for use at the provider's hotspots\n5. Each call is free for its first hour\n"));
        assertTrue(ais.getNotesText().endsWith("7. Free calls end at midnight\n"));

        // The same social package gets four notes for dtac, with the old-SIM note last, but only
        // three for my, so that note is added for dtac and not for my.
        PackageObject old = parser.parse("{\"code\":\"*1\",\"type\":\"social\",\"day\":7,\"price\":9,\"oldsim2019\":true}");
        PackageNotes dtac = new PackageNotes(app, old, parser.resources(old, "dtac"), "dtac");
        assertTrue(dtac.getNotesText().endsWith("4. For SIMs registered before 1 Mar 2019\n"));
        assertEquals(3, new PackageNotes(app, old, parser.resources(old, "my"), "my").getCount());
    }

    @Test
    public void confirmMessagesFollowTheProviderAndService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row holds a provider, a service name and the expected message. true offers both
        // free call minutes and free internet, while dtac offers only the internet one. The other
        // pairs fall back to 'Dial <call>?', built from the call field *1# rather than the code
        // *1.
        String[][] cases = {{"true", "call_5minutes", "Get 5 free call minutes?"},
                {"true", "internet_10mb", "Get 10 MB of free internet?"},
                {"dtac", "internet_30minutes", "Get 30 minutes of free internet?"},
                {"dtac", "call_5minutes", "Dial *1#?"},
                {"my", "internet_10mb", "Dial *1#?"}};
        for (String[] c : cases) {
            // The dialog's question follows the provider in the default preferences, so each case
            // writes it before the dialog is built.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provider", c[0]).commit();
            Service service = new Service();
            service.setName(c[1]);
            service.setCode("*1");
            service.setCall("*1#");
            // The do-not-ask choice is never set here, so runIfNotAsked shows the dialog; the
            // callback only returns null.
            new CallConfirmDialog(activity, service, () -> null).runIfNotAsked();
            assertEquals(c[2], ((TextView) App.dialog().findViewById(R.id.message)).getText().toString());
            // Dismissing each dialog lets App.dialog find the next one, and after the last case
            // none remains open.
            App.dialog().dismiss();
        }
        assertNull(App.dialog());
    }
}
