/*
 * Offers an in-app update interface whose constructor and methods all have empty bodies. No
 * listener is stored or called, and starting or completing an update has no effect.
 */
package th.lanvifen.unliminet.gms;

import android.app.Activity;
import android.content.Context;

public final class WrapperAppUpdateManager {

        public WrapperAppUpdateManager(Context context) {
        }

        public final void addOnSuccessListener(WrapperAppUpdateOnSuccessListener<WrapperAppUpdateInfo> listener) {
        }
        
        public final void startUpdateFlowForResult(WrapperAppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        }

        public final void completeUpdate() {
        }
}
