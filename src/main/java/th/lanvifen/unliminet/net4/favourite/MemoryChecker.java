/*
 * Takes one snapshot of the system memory state in the constructor. isLowMemory returns the
 * low-memory flag from that snapshot and never refreshes it, so a new MemoryChecker is needed for
 * a fresh reading.
 */
package th.lanvifen.unliminet.net4.favourite;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public final class MemoryChecker {
    private final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    public MemoryChecker(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(memoryInfo);
    }

    public boolean isLowMemory() {
        return memoryInfo.lowMemory;
    }
}
