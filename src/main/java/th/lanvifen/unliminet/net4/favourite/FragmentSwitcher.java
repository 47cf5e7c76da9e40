/*
 * Switches the fragment shown in one container by hiding the current primary navigation fragment
 * and showing or adding the requested one, so each tagged fragment is created once and then
 * reused. The primary navigation fragment is the shared state that marks which one is visible. The
 * preferences screen is the exception: it is added untagged on top and pushed on the back stack,
 * leaving the primary fragment unchanged underneath.
 */
package th.lanvifen.unliminet.net4.favourite;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import th.lanvifen.unliminet.gms.WrapperFirebaseCrash;

public final class FragmentSwitcher {

    private FragmentManager fragmentManager;
    private final int containerId;

    public FragmentSwitcher(AppCompatActivity activity, int containerId) {
        this.containerId = containerId;
        fragmentManager = activity.getSupportFragmentManager();
    }

    public final boolean hasFragment(String tag) {
        if (fragmentManager == null) {
            return false; // not initialized
        }
        return fragmentManager.findFragmentByTag(tag) != null;
    }

    private boolean isPrefsFragment(String tag) {
        return Objects.equals(tag, "PrefsFragment");
    }

    public final void showFragment(String activeTag, String tag, Fragment fragment) {
        // No activeTag check here, so each call adds another PrefsFragment instance, which back
        // navigation pops.
        if (isPrefsFragment(tag)) { // PrefsFragment
            if (fragmentManager != null) { // just add a new one
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(containerId, Objects.requireNonNull(fragment));
                ft.addToBackStack(null);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
            logMessage("On top fragment: " + tag);
            return;
        }
        if (fragmentManager != null) { // not null
            Fragment currentFragment = fragmentManager.getPrimaryNavigationFragment();
            // No primary fragment means nothing has been shown yet, so the first fragment is added
            // without hiding anything.
            if (currentFragment == null) { // another option for first run
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Tagged so later calls can find it with findFragmentByTag.
                ft.add(containerId, Objects.requireNonNull(fragment), tag);
                ft.setPrimaryNavigationFragment(fragment);
                ft.commit();
                logMessage("Add first fragment: " + tag);
                return;
            }
            // it's not allowed to add the same fragment more than once!!!
            if (Objects.equals(tag, activeTag)) {
                logDebug("Double tap: " + tag);
                return;
            }
            // The tag lookup decides between creating the fragment and reusing the hidden
            // instance; only the create branch uses the fragment argument, where requireNonNull
            // makes a null one throw before the commit.
            Fragment showingFragment = fragmentManager.findFragmentByTag(tag);
            if (showingFragment == null) { // need to add it then!
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(currentFragment);
                ft.add(containerId, Objects.requireNonNull(fragment), tag);
                ft.setPrimaryNavigationFragment(fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                logMessage("Add new fragment: " + tag);
            } else { // nice, we can show it!
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(currentFragment);
                ft.show(showingFragment);
                ft.setPrimaryNavigationFragment(showingFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                logMessage("Show fragment: " + tag);
            }
        }
    }

    private void logDebug(String message) {}

    private void logMessage(String message) {
        WrapperFirebaseCrash.Companion.log(message);
    }
}
