/*
 * Test helpers that drive the app under Robolectric the way a user would. They start MainActivity,
 * run queued main-looper tasks, switch bottom-navigation tabs, lay out RecyclerViews so their rows
 * exist, rebuild options menus, and act on the latest dialog or the next started intent. Several
 * actions end with idle(), so the next assertion sees the effects of the work they posted. Rows
 * can be read only after list() has measured and laid out their RecyclerView.
 */
package th.lanvifen.unliminet.net4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/** Drives the app's screens as a user does. */
final class App {
    private App() {
    }

    static MainActivity main() {
        return main(null);
    }

    static MainActivity main(Intent intent) {
        // setup() runs the activity through create, start, resume and visible, and idle() then
        // runs the tasks those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int millis) {
        // idleFor moves the main looper's clock forward, so delayed posts that fall due within the
        // span also run; for example, wait(100) runs anything posted with a delay of up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void tab(MainActivity main, int itemId) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        idle();
    }

    /** The lists of the tab shown under this screen name. */
    static View screen(MainActivity main, String name) {
        // findFragmentByTag gives null for an unknown tag, so a wrong name fails here with a
        // NullPointerException, and requireView throws if the fragment has no view yet.
        return main.getSupportFragmentManager().findFragmentByTag(name).requireView();
    }

    static RecyclerView list(View screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // The list is measured 720 px wide with unbounded height and then laid out 10000 px tall,
        // so view holders are bound for every row that fits. Without this layout pass,
        // findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 720, 10000);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that was not laid out, which makes
        // this line throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Builds the options menu as the activity does and selects one of its items. */
    static MenuItem menuItem(Activity activity, int itemId) {
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill. Each call therefore
        // rebuilds the menu, and the item reflects what the activity sets up at that moment.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(itemId);
    }

    static void select(Activity activity, int itemId) {
        activity.onOptionsItemSelected(menuItem(activity, itemId));
        idle();
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog was shown or the latest one is dismissed; the cast expects the
        // latest dialog to be an androidx AlertDialog.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void choose(AlertDialog dialog, int index) {
        // The index serves as both the clicked position and the row id.
        dialog.getListView().performItemClick(null, index, index);
        idle();
    }

    static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // started intent is read once, and null means none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }
}
