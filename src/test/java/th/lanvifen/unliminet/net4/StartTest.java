/*
 * Checks the first launch. After 1200 ms the splash must start MainActivity, finish, set the
 * initiation preference and have the application's analytics ready. MainActivity built from that
 * intent, with no provider chosen, must show the AIS title, two internet and four social packages,
 * and no dialog.
 */
package th.lanvifen.unliminet.net4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainWithAisOneDayPackages() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Fresh preferences hold no initiation flag and the default here is false, so true can
        // only come from the splash.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash.get()).getBoolean("initiation", false));
        assertNotNull(((MyApplication) splash.get().getApplication()).getAnalytics());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No provider was written, so AIS is the provider the app starts on.
        assertEquals("Net4 AIS", ((TextView) main.findViewById(R.id.top_title)).getText().toString());
        RecyclerView internet = main.findViewById(R.id.rv_internet);
        RecyclerView social = main.findViewById(R.id.rv_social);
        assertEquals(2, internet.getAdapter().getItemCount());
        assertEquals(4, social.getAdapter().getItemCount());
        // the update check reports none, so no update dialog shows
        assertNull(ShadowDialog.getLatestDialog());
    }
}
