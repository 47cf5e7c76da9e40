/*
 * Acts as a dialog button handler: any click sends a local broadcast with action
 * CLEAR_NEW_PACKAGES_ICON, ignoring which dialog or button fired.
 */
package th.lanvifen.unliminet.net4

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class ClearIconDialogListener(private val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CLEAR_NEW_PACKAGES_ICON"))
    }
}
