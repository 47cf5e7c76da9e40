/*
 * Shows a preference screen loaded from R.xml.preferences, after setting the default locale from
 * the "lang" preference, and applies a custom font to its view. The host activity must implement
 * OnPrefsScreenListener, which onAttach checks, and
 * SharedPreferences.OnSharedPreferenceChangeListener, which onViewCreated casts to. That listener
 * is registered on the screen's shared preferences in onResume and unregistered in onPause. The
 * "clear_new_packages_icon" preference opens a confirmation dialog whose OK button uses
 * ClearIconDialogListener, and the list's empty view becomes an update prompt that opens a store
 * page.
 */
package th.lanvifen.unliminet.net4

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import th.lanvifen.unliminet.net4.favourite.FontApplier
import th.lanvifen.unliminet.net4.model.Provider
import java.util.Locale

class SettingsFragment : PreferenceFragmentCompat() {
    /**
     * Holds the host activity once onViewCreated has run; it is null before that and again after
     * onDetach.
     */
    private var prefChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private lateinit var fontService: FontApplier
    private var screenListener: OnPrefsScreenListener? = null

    /**
     * Builds a Locale from the stored lang, e.g. "th", makes it the JVM default and pushes it into
     * this fragment's resources configuration.
     */
    private fun applyLocale() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        val lang = prefs.getString("lang", Locale.getDefault().language)!!
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Styles android.R.id.empty if the layout has one; each step uses a null-safe call, so a
     * missing empty view changes nothing.
     */
    private fun styleEmptyView(view: View?) {
        if (view == null) return
        val emptyView = view.findViewById<TextView>(android.R.id.empty)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, 0, resources.getDimension(R.dimen.activity_vertical_margin).toInt())
        emptyView?.setLayoutParams(layoutParams)
        emptyView?.text = Html.fromHtml(this.getString(R.string.check_update_settings))
        emptyView?.setTextColor(resources.getColor(R.color.colorPrimaryDtac))
        val drawable = resources.getDrawable(R.drawable.qr_url)
        emptyView?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        emptyView?.setOnClickListener {
            // A store name of "Google" opens the market page for this app's package; any other
            // store name is appended to the base link as the store query value.
            var url = "http://app-link.example/open?store="
            val store = getString(R.string.store_name)
            if (store == "Google")
                url = "market://details?id=${requireContext().applicationInfo.packageName}"
            else {
                url += store
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
    }

    /**
     * Tells the activity first, then drops both references so the fragment no longer holds the
     * activity.
     */
    override fun onDetach() {
        super.onDetach()
        screenListener?.onScreenDestroy()
        screenListener = null
        prefChangeListener = null
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the activity only receives preference changes while this screen
        // is resumed.
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(prefChangeListener)
    }

    override fun onResume() {
        super.onResume()
        // prefChangeListener comes from onViewCreated, which runs before onResume.
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(prefChangeListener)
        screenListener?.onScreenResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(resources.getColor(android.R.color.white))
        var preference = findPreference<Preference>("clear_new_packages_icon")
        preference?.let {
            // Reports the click as handled only when a context exists to build the dialog; OK
            // sends the clear broadcast and Cancel only dismisses.
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                context?.let { prefContext ->
                    AlertDialog.Builder(prefContext)
                            .setMessage(R.string.clear_new_packages_icon_title)
                            .setPositiveButton(android.R.string.ok, ClearIconDialogListener(prefContext))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create().show()
                    return@OnPreferenceClickListener true
                }
                return@OnPreferenceClickListener false
            }
        }
        this.styleEmptyView(view)
        activity?.let { prefActivity ->
            fontService.applyFont(view)
            // The cast throws ClassCastException if the host activity does not implement
            // OnSharedPreferenceChangeListener.
            this.prefChangeListener = prefActivity as SharedPreferences.OnSharedPreferenceChangeListener
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val provider = arguments?.getString("provider")?.let {
            Provider(it)
        }
        // rootKey lets a nested preference screen be shown as the root.
        this.setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Attaching to an activity that lacks OnPrefsScreenListener throws a RuntimeException.
        if (activity is OnPrefsScreenListener) {
            this.screenListener = activity
        } else {
            throw RuntimeException(this.context.toString() + " must implement OnPrefsScreen")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyLocale()
        // fontService is lateinit and must be set here because onViewCreated uses it.
        fontService = FontApplier(requireActivity())
    }

    companion object FACTORY {
        /**
         * The provider is stored in the arguments Bundle, so it stays with the fragment when it is
         * recreated; onCreatePreferences reads it back.
         */
        fun newInstance(provider: String): SettingsFragment {
            val arguments = Bundle()
            arguments.putString("provider", provider)
            val fragment = SettingsFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    interface OnPrefsScreenListener {
        fun onScreenResume()
        fun onScreenDestroy()
    }
}
