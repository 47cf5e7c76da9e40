/*
 * Keeps one provider and package pair's favourite codes in memory and mirrors them to default
 * SharedPreferences as one string. The constructor loads the list before fetching analytics from
 * the application. add and remove change the list, rewrite the whole stored string, log, send an
 * analytics event and broadcast a local "favoriteChanged" intent. contains reads only the
 * in-memory list.
 */
package th.lanvifen.unliminet.net4.favourite

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import th.lanvifen.unliminet.gms.WrapperAnalytics
import th.lanvifen.unliminet.net4.MyApplication

class FavouriteStore(private val ctx: Activity, provider: String, packageId: Int) {

    /**
     * The key joins the prefix, provider and id with no separator, so provider "x" with packageId
     * 7 gives "favouritex7".
     */
    private var prefKey: String = "favourite"+provider+packageId

    private var prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);

    private lateinit var codes: ArrayList<String>
    private var analytics: WrapperAnalytics? = null

    init {

        // load must run first because codes is lateinit and every other member reads it.
        load()
        initAnalytics()
    }

    private fun trackEvent(category: String, action: String, label: String, value: Long) {

        analytics?.sendEvent(category, action, label, value)
    }

    private fun initAnalytics() {
        // This cast throws if the activity's application is not a MyApplication.
        val application = ctx.application as MyApplication
        analytics = application.analytics
    }

    private fun logDebug(msg: String){
        Log.i("FavUtil", msg)
    }

    fun add(code: String) {


        // Duplicates are not checked, so adding a code twice stores it twice, and remove then
        // drops only the first copy.
        codes.add(code)

        val newValue = codes.joinToString(";")
        prefs.edit().putString(prefKey, newValue).apply()

        logDebug("add $code -> $prefKey $newValue")


        this.trackEvent("Favourite" , "add", code, 1)

        val intent = Intent("favoriteChanged");
        LocalBroadcastManager.getInstance(ctx)
            .sendBroadcast(intent);


    }

    operator fun contains(code: String): Boolean {

        return codes.contains(code)

    }

    fun remove(code: String) {
        codes.remove(code)

        val newValue = codes.joinToString(";")
        prefs.edit().putString(prefKey, newValue).apply()

        logDebug("remove $code -> $prefKey $newValue")

        this.trackEvent("Favourite" , "remove", code, 0)

        val intent = Intent("favoriteChanged");
        LocalBroadcastManager.getInstance(ctx)
            .sendBroadcast(intent);

    }

    // Favourites are stored as one ';'-separated string; empty entries are skipped.
    fun load() {

        val stored = prefs.getString(prefKey, "")

        if (stored != null && stored != "") {
            val list = stored.splitToSequence(';')
            // Filtering empty pieces turns a stored "a;;b" into [a, b].
            this.codes = ArrayList(list.filter { it.isNotEmpty() }.toList())
        }
        else
        {
            this.codes = ArrayList()
        }

    }

}
