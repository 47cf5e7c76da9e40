/*
 * A base Fragment that gives subclasses toast and logging helpers and a view cache cleared when
 * the fragment's view is destroyed. showToastResource resolves a string resource through the host
 * activity and passes it to showToast, which shows a long toast and logs it under the
 * BasedListFragment tag.
 */
package th.lanvifen.unliminet.net4;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class BasedListFragment extends Fragment {
    private HashMap viewCache;

    private final String tag = "BasedListFragment";

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    public void clearCache() {
        // The null check covers a cache that was never created.
        if (viewCache != null) viewCache.clear();
    }

    public void logInfo(String s) {
        Log.i(this.tag, s);
    }

    protected final void showToastResource(int resource) {
        Activity activity = getActivity();
        // getActivity returns null when the fragment is not attached, and the toast is then
        // skipped without a message.
        if (activity != null) {
            showToast(activity.getString(resource));
        }
    }

    protected final void showToast(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
        logInfo("toast: " + s);
    }
}
