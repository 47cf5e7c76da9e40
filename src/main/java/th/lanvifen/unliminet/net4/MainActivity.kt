/*
 * Hosts the app's main screen. It reads the saved provider and language, themes the activity and
 * fills a bottom navigation whose items open package-list or service-list fragments through a
 * FragmentSwitcher keyed by screen name. The selected tab is stored per provider in the default
 * SharedPreferences. The options menu switches provider by restarting the activity, toggles in-app
 * calling, or opens settings or the privacy policy. Settings-screen callbacks swap the toolbar
 * between its normal and settings states. In-app update results drive update flows and a restart
 * dialog, and events are sent to analytics. onCreate prepares preferences, locale, theme, layout
 * and menu, and onPostCreate then selects the saved tab, builds the custom title bar and registers
 * for update info.
 */
package th.lanvifen.unliminet.net4

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import android.view.inputmethod.BaseInputConnection
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Locale
import th.lanvifen.unliminet.gms.WrapperAnalytics
import th.lanvifen.unliminet.gms.WrapperAppUpdateInfo
import th.lanvifen.unliminet.gms.WrapperAppUpdateManager
import th.lanvifen.unliminet.gms.WrapperAppUpdateOnSuccessListener
import th.lanvifen.unliminet.gms.WrapperFirebaseAnalytics
import th.lanvifen.unliminet.gms.WrapperFirebaseCrash
import th.lanvifen.unliminet.net4.favourite.FontApplier
import th.lanvifen.unliminet.net4.favourite.FragmentSwitcher
import th.lanvifen.unliminet.net4.favourite.NetworkChecker
import th.lanvifen.unliminet.net4.model.PackageList
import th.lanvifen.unliminet.net4.model.Provider

/**
 * Acts as its own listener for preference changes, update-info results, service-list events and
 * settings-screen lifecycle events, so the callbacks below are entered from those components
 * rather than from this class.
 */
class MainActivity : AppCompatActivity(),
    SharedPreferences.OnSharedPreferenceChangeListener,
    WrapperAppUpdateOnSuccessListener<WrapperAppUpdateInfo>,
    ServiceListFragment.OnServiceListener,
    SettingsFragment.OnPrefsScreenListener {

    private lateinit var networkChecker: NetworkChecker
    private lateinit var appUpdateManager : WrapperAppUpdateManager
    /**
     * Set in loadPreferences and read by nearly every method afterwards, so loadPreferences must
     * run before any of them.
     */
    private lateinit var provider : Provider
    private lateinit var pref: SharedPreferences
    private var analytics: WrapperAnalytics? = null
    /**
     * Built when the field is initialised, so it holds this activity and the container id before
     * onCreate runs.
     */
    private val fragmentNavigator = FragmentSwitcher(this, R.id.fragmentContainer)
    /**
     * True while the settings screen is showing. onCreateOptionsMenu reads it to choose the
     * privacy menu instead of the main one.
     */
    private var inPrivacyMode = false
    private var hideMenu = false
    private lateinit var fontService: FontApplier
    /**
     * Stores lookups by id. A stored null is looked up again on the next call, so lookups made
     * before setContentView do not stay null.
     */
    private val viewCache = hashMapOf<Int, View?>()
    private lateinit var mFirebaseAnalytics: WrapperFirebaseAnalytics


    /**
     * Maps each navigation item to a screen name and a fragment factory. The 31-day item shares
     * tab index 2 with the 30-day item, and the booster and months items share index 3, so each
     * pair reuses one screen-name slot. Unknown items return false, so the item is not selected
     * and the tab is not saved.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_1day -> {
                showTab(getScreenName(0)) {
                    PackageListFragment.newInstance(provider.name, 1)
                }
            }
            R.id.navigation_7days -> {
                showTab(getScreenName(1)) { PackageListFragment.newInstance(provider.name, 7) }
            }
            R.id.navigation_30days -> {
                showTab(getScreenName(2)) { PackageListFragment.newInstance(provider.name, 30) }
            }
            R.id.navigation_31days -> {
                showTab(getScreenName(2)) { PackageListFragment.newInstance(provider.name, 31) }
            }
            R.id.navigation_services -> {
                showTab(getScreenName(4)) { ServiceListFragment.newInstance(provider.name) }
            }
            R.id.navigation_months -> {
                showTab(getScreenName(3)) {
                    PackageListFragment.newInstance(provider.name, 36912)
                }
            }
            R.id.navigation_booster -> {
                showTab(getScreenName(3)) { PackageListFragment.newInstance(provider.name, 0) }
            }
            else -> {
                return@OnNavigationItemSelectedListener false
            }
        }
        saveActiveTab(item.itemId)
        true
    }

    /**
     * Creates a fragment only when the switcher has none under this screen name; otherwise it
     * passes null so the existing one is shown. The factory lambda is therefore invoked only on
     * first use of a tab.
     */
    private fun showTab(screenName: String, createFragment: () -> Fragment) {
        if (!fragmentNavigator.hasFragment(screenName)) {
            fragmentNavigator.showFragment(
                activeScreenName,
                screenName,
                createFragment.invoke()
            )
        } else {
            fragmentNavigator.showFragment(activeScreenName, screenName, null)
        }
    }

    /**
     * Runs only while "firstOpen" is unset or true. The flag is written false at once rather than
     * in the delayed tasks, so the guide is shown at most once even if the activity ends before
     * they fire. The toast appears after 1000 ms and the menu press follows at 3900 ms.
     */
    private fun showFirstOpenGuide() {
        if (pref.getBoolean("firstOpen", true)) {
            val handler = Handler()
            handler.postDelayed({ showToastResId(R.string.guide_menu_change_provider) }, 1000)
            // Simulates a menu key press so the options menu opens
            handler.postDelayed({
                val bic = BaseInputConnection(findViewById(R.id.container), true)
                val downEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)
                val upEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)
                bic.sendKeyEvent(downEvent)
                bic.sendKeyEvent(upEvent)
            }, 3900)
            pref.edit().putBoolean("firstOpen", false).apply()
        }
    }

    /**
     * Passes action as the event category and label as the event action, with the current provider
     * name as label and value 0.
     */
    private fun trackProviderEvent(action: String, label: String) {
        trackEvent(action, label, provider.name, 0)
    }

    /**
     * Returns the item id at the stored tab position. onPostCreate assigns it to the navigation,
     * which fires navigationListener and shows that tab.
     */
    private fun getSelectedTabItemId(): Int {
        val navigationLayout = getCachedView(R.id.navigation) as BottomNavigationView
        val menuItem = navigationLayout.menu.getItem(activeTabIndex)
        return menuItem.itemId
    }

    private val activeTabIndex: Int
        get() {
            // The key includes the provider name, so each provider remembers its own tab.
            val tabIndex = pref.getInt("activeTabId${provider.name}", 0)
            val navigationLayout = getCachedView(R.id.navigation) as BottomNavigationView
            val menuCount = navigationLayout.menu.size() - 1
            // Out-of-range indexes fall back to 0. For example, a stored index of 4 with a
            // four-item menu gives a menuCount of 3, so the first tab is used.
            return if (tabIndex <= menuCount) tabIndex else 0
        }

    private val activeScreenName: String
        get() = getScreenName(activeTabIndex)

    private val isCallInAppEnabled: Boolean
        get() = pref.getBoolean("callInApp", true)

    /**
     * Screen names double as fragment tags for the switcher and as analytics screen names. Index 2
     * is named "31" only for provider "my", and index 3 is "Booster" only for "ais". Index 4 and
     * any other index give "Service Screen".
     */
    private fun getScreenName(tabIndex: Int): String {
        return when (tabIndex) {
            0 -> "Package Screen - 1"
            1 -> "Package Screen - 7"
            2 -> if (provider.name == "my") "Package Screen - 31" else "Package Screen - 30"
            3 -> when (provider.name) {
                "ais" -> "Package Screen - Booster"
                else -> "Package Screen - Months"
            }
            4 -> "Service Screen"
            else -> "Service Screen"
        }
    }

    /**
     * Must run first in onCreate because it assigns pref and provider. When "lang" is empty, the
     * device locale's language code is stored as the first-run default.
     */
    private fun loadPreferences() {
        pref = PreferenceManager.getDefaultSharedPreferences(this)
        val lang = pref.getString("lang", "")
        val firstOpen = lang == ""
        if (firstOpen) {
            val defaultLang: String = Locale.getDefault().language.substring(0, 2)
            pref.edit().putString("lang", defaultLang).apply()
            logDebug("loadInformation $defaultLang")
        }
        val providerName = pref.getString("provider", "ais")
        if (providerName != null) {
            provider = Provider(providerName)
        }
    }

    // Logging is disabled
    private fun logDebug(message: String) {
    }

    /**
     * Finds the item's position with a linear scan. If the id is absent, tabIndex ends at
     * menu.size(), and activeTabIndex later clamps that to 0. The screen name reported to
     * analytics is read back through activeTabIndex after saving, so it reflects the clamped
     * value.
     */
    private fun saveActiveTab(itemId: Int) {
        val navigation = getCachedView(R.id.navigation) as BottomNavigationView
        val menu = navigation.menu
        var tabIndex = 0
        while (tabIndex < menu.size()) {
            if (menu.getItem(tabIndex).itemId == itemId) {
                break
            }
            tabIndex++
        }
        pref.edit()
            .putInt("activeTabId${provider.name}", tabIndex)
            .apply()
        mFirebaseAnalytics.setCurrentScreen(this, activeScreenName)
        WrapperFirebaseCrash.log("setActiveTab $tabIndex: $activeScreenName ${provider.name}")
    }

    /**
     * Persists the toggle that isCallInAppEnabled reads, defaulting to true, and records the new
     * state as a provider event.
     */
    private fun setCallInApp(inApp: Boolean) {
        pref.edit().putBoolean("callInApp", inApp).apply()
        trackProviderEvent("Call in-app", inApp.toString())
    }

    /**
     * Sets the process default locale and updates the base context configuration. onCreate calls
     * it before setContentView so that layout and string resources resolve in the chosen language.
     * When "lang" is absent, the device language is used.
     */
    private fun applyLocale() {
        val defaultLang: String = Locale.getDefault().language
        val lang = pref.getString("lang", defaultLang)
        val locale = Locale(lang!!)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        baseContext.resources.updateConfiguration(
            config,
            baseContext.resources.displayMetrics
        )
    }

    /**
     * Saves the new provider and restarts this activity with its own intent, so onCreate reloads
     * the theme, menu and package data for that provider. The action "themeChangeAction" matches
     * neither value that onPostCreate uses to open settings.
     */
    private fun changeProvider(providerName: String) {
        trackProviderEvent("Provider", providerName)
        mFirebaseAnalytics.logSelectContent(providerName, providerName, "provider")
        pref.edit().putString("provider", providerName).apply()
        val intent = intent
        intent.action = "themeChangeAction"
        finish()
        startActivity(intent)
    }

    /**
     * Colours the whole title by spanning from 0 to its full length.
     */
    private fun setColoredMenuTitle(menu: Menu, actionId: Int, name: Int, colorId: Int) {
        val spanColor = ForegroundColorSpan(resources.getColor(colorId))
        val title = SpannableString(getString(name))
        title.setSpan(spanColor, 0, title.length, 0)
        menu.findItem(actionId).title = title
    }

    /**
     * Formats the title as app name, a space, then the provider title string, using Locale.ENGLISH
     * for the format itself. It needs R.id.top_title, which comes from the custom view inflated in
     * onPostCreate.
     */
    private fun updateTopTitle() {
        val newTitle = String.format(Locale.ENGLISH, "%s %s",
            getString(R.string.app_name),
            getString(provider.titleId)
        )
        val topTitle = findViewById<TextView>(R.id.top_title)
        topTitle.text = newTitle
    }

    /**
     * Used while the settings screen is showing, and replaced by updateTopTitle when it closes.
     */
    private fun updateTitleWithVersion() {
        val newTitle = getString(R.string.app_name_with_version, BuildConfig.VERSION_NAME)
        val topTitle = findViewById<TextView>(R.id.top_title)
        topTitle.text = newTitle
    }

    /**
     * Shows settings from the current tab's screen under the fixed tag "PrefsFragment".
     */
    private fun openSettings() {
        val settingsFragment = SettingsFragment.newInstance(provider.name)
        fragmentNavigator.showFragment(
            activeScreenName,
            FRAGMENT_TAG_PREFS,
            settingsFragment
        )
    }

    /**
     * The result arrives in onActivityResult under APP_UPDATE_CODE.
     */
    private fun startUpdateFlow(appUpdateInfo: WrapperAppUpdateInfo, flowType: Int) {
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            flowType,
            this,
            APP_UPDATE_CODE
        )
    }

    private fun showToastResId(id: Int) {
        val msg = getString(id)
        showToast(msg)
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        logDebug("toast: $msg")
    }

    // Caches view lookups by id
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    /**
     * Does nothing until initAnalytics has assigned analytics, or when the application provides
     * none.
     */
    fun trackEvent(category: String, action: String, label: String, value: Long) {
        analytics?.sendEvent(category, action, label, value)
    }

    /**
     * Assumes the application object is MyApplication. mFirebaseAnalytics is lateinit, so
     * saveActiveTab and changeProvider fail if they run before this.
     */
    fun initAnalytics() {
        val application = application as MyApplication
        analytics = application.analytics
        mFirebaseAnalytics = WrapperFirebaseAnalytics.getInstance(this)
    }

    /**
     * Entered when the settings screen resumes. It hides the bottom navigation and logo, shows the
     * up arrow and rebuilds the options menu with the privacy menu through inPrivacyMode.
     */
    override fun onScreenResume() {
        inPrivacyMode = true
        invalidateOptionsMenu()
        val navigation = getCachedView(R.id.navigation) as BottomNavigationView
        navigation.visibility = View.GONE

        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }
        val logo = findViewById<ImageView>(R.id.logo)
        logo.visibility = View.GONE
        updateTitleWithVersion()
    }

    /**
     * Reverses onScreenResume when the settings screen is destroyed, restoring the navigation,
     * logo, provider title and main menu.
     */
    override fun onScreenDestroy() {
        inPrivacyMode = false
        invalidateOptionsMenu()
        val navigation = getCachedView(R.id.navigation) as BottomNavigationView
        navigation.visibility = View.VISIBLE
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false)
        }
        val logo = findViewById<ImageView>(R.id.logo)
        logo.visibility = View.VISIBLE
        updateTopTitle()
    }

    /**
     * Checks three cases in order. An update already in progress is resumed with the IMMEDIATE
     * flow. A downloaded update asks for a restart, and completeUpdate runs on OK. An available
     * update starts the FLEXIBLE flow only when availableVersionCode is odd, so for example 41
     * starts it and 42 does nothing.
     */
    override fun onSuccess(appUpdateInfo: WrapperAppUpdateInfo) {
        if (appUpdateInfo.isInProgress()) {
            trackEvent(
                "Update version",
                "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS",
                appUpdateInfo.availableVersionCode.toString(),
                0
            )
            startUpdateFlow(appUpdateInfo, WrapperAppUpdateInfo.IMMEDIATE)
        } else if (appUpdateInfo.isDownloaded()) {
            trackEvent(
                "Update version",
                "DOWNLOADED",
                appUpdateInfo.availableVersionCode.toString(), 0
            )
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.restart_app)
            builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
                appUpdateManager.completeUpdate()
            })
            builder.show()
        } else if (appUpdateInfo.isAvailable() && appUpdateInfo.availableVersionCode % 2 == 1) {
            trackEvent(
                "Update version",
                "UPDATE_AVAILABLE FLEXIBLE",
                appUpdateInfo.availableVersionCode.toString(), 0
            )
            startUpdateFlow(appUpdateInfo, WrapperAppUpdateInfo.FLEXIBLE)
        }
    }

    /**
     * Only the update flow's result is handled here; it is logged with the result code as the
     * action. Every other request goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            APP_UPDATE_CODE -> {
                trackEvent(
                    "Update version",
                    "Result Code",
                    resultCode.toString(),
                    0
                )
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    @SuppressLint("SoonBlockedPrivateApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters below: preferences give the provider and language, the locale and theme
        // must be set before setContentView, and the navigation menu must be inflated before its
        // listener and font are applied.
        super.onCreate(savedInstanceState)
        loadPreferences()
        this.applyLocale()
        fontService = FontApplier(this)
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        this.setTheme(provider.themeId)
        setContentView(R.layout.activity_main)
        // Loads package data for the chosen provider into the shared PackageList instance before
        // any package fragment is shown.
        PackageList.INSTANCE.loadNewResource(provider, this)
        // Chooses the navigation menu by provider: "ais" and "my" have their own menus, and every
        // other provider gets the months menu.
        when (provider.name) {
            "ais" -> (getCachedView(R.id.navigation) as BottomNavigationView).inflateMenu(R.menu.navigation)
            "my" -> (getCachedView(R.id.navigation) as BottomNavigationView).inflateMenu(R.menu.navigation_my)
            else -> (getCachedView(R.id.navigation) as BottomNavigationView).inflateMenu(R.menu.navigation_months)
        }
        val navigation = getCachedView(R.id.navigation) as BottomNavigationView
        navigation.setOnNavigationItemSelectedListener(navigationListener)
        fontService.applyFont(this.getCachedView(R.id.navigation) as BottomNavigationView)
        initAnalytics()
        networkChecker = NetworkChecker(this)
        // A connected state is sent with value 1 and a disconnected one with value 0.
        if (networkChecker.isConnected) {
            trackEvent("Internet Connection", "yes", provider.name, 1)
        } else {
            trackProviderEvent("Internet Connection", "no")
        }
        // Forces the overflow menu even on devices with a hardware menu key
        try {
            val config = ViewConfiguration.get(this)
            val menuKeyField =
                ViewConfiguration::class.java.getDeclaredField("sHasPermanentMenuKey")
            menuKeyField.isAccessible = true
            menuKeyField.setBoolean(config, false)
        } catch (ex: Exception) {
        }

    }

    /**
     * super.onCreateOptionsMenu is returned in every branch. In the main menu, the current
     * provider's item is checked, and the call toggle reflects the stored preference.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (inPrivacyMode) {
            menuInflater.inflate(R.menu.privacy, menu)
        } else {
            if (!hideMenu) {
                menuInflater.inflate(R.menu.main, menu)
                setColoredMenuTitle(menu, R.id.action_ais, R.string.action_ais, R.color.colorPrimaryDarkAis)
                setColoredMenuTitle(menu, R.id.action_dtac, R.string.action_dtac, R.color.colorPrimaryDarkDtac)
                setColoredMenuTitle(menu, R.id.action_true, R.string.action_true, R.color.colorPrimaryDarkTrue)
                setColoredMenuTitle(menu, R.id.action_my, R.string.action_my, R.color.colorPrimaryDarkMy)
                val providerMenuItem = menu.findItem(provider.selectedMenuId)
                providerMenuItem?.isChecked = true
                val callInAppMenuItem = menu.findItem(R.id.action_call_toggle)
                callInAppMenuItem?.isChecked = isCallInAppEnabled
            } else {
                menuInflater.inflate(R.menu.none, menu)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Selecting the provider already in use does nothing and returns false, which avoids a
        // pointless restart.
        if (item.itemId == provider.selectedMenuId) return false
        return when (item.itemId) {
            android.R.id.home -> {
                // The home arrow is only enabled in the settings state, where popping the back
                // stack leaves settings.
                supportFragmentManager.popBackStack()
                true
            }
            R.id.action_ais -> {
                this.changeProvider("ais")
                true
            }
            R.id.action_dtac -> {
                this.changeProvider("dtac")
                true
            }
            R.id.action_true -> {
                this.changeProvider("true")
                true
            }
            R.id.action_my -> {
                this.changeProvider("my")
                true
            }
            R.id.action_privacy_policy -> {
                // Without a connection, it shows a dialog and returns true without opening the
                // link.
                if (!networkChecker.isConnected) {
                    val builder: AlertDialog.Builder =
                        AlertDialog.Builder(this@MainActivity)
                    builder.setMessage(R.string.connect_network_before_open_link)
                    builder.setPositiveButton(android.R.string.ok, null)
                    val alert = builder.create()
                    alert.show()
                    return true
                }
                val url = getString(R.string.privacy_policy_url)
                trackEvent("Screen", url, provider.name, 0)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
                true
            }
            R.id.action_call_toggle -> {
                // The item is flipped by hand because checkable menu items do not toggle
                // themselves.
                val newState = item.isChecked.not()
                item.isChecked = newState
                this.setCallInApp(newState)
                true
            }
            R.id.action_settings -> {
                this.openSettings()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Tab selection, the first-run guide and reopening settings happen only on a fresh start.
     * After recreation, the fragment state is restored instead.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val navigationLayout = getCachedView(R.id.navigation) as BottomNavigationView
            navigationLayout.selectedItemId = getSelectedTabItemId()
            showFirstOpenGuide()
            val action = intent.action
            // Set by the "lang" restart in onSharedPreferenceChanged, so the user returns to
            // settings after a language change. "restartSettingIntent" also reopens settings.
            if (action == "lang" || action == "restartSettingIntent") {
                openSettings()
            }
        } else {
            logDebug("onPostCreate $savedInstanceState")
        }
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true)
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            // The custom view supplies the logo and R.id.top_title, so updateTopTitle below must
            // run after it.
            ab.setCustomView(layoutInflater.inflate(R.layout.top_title_layout, null))
            val logo = findViewById<ImageView>(R.id.logo)
            logo.setImageResource(provider.logoId)
            val actionBar: Toolbar? = findViewById(R.id.action_bar)
            if (actionBar != null) {
                for (i in 0 until actionBar.childCount) {
                    fontService.applyFont(actionBar.getChildAt(i))
                }
            }
        }
        updateTopTitle()
        // Created on every onPostCreate and registered with this activity, so update info is
        // reported to onSuccess.
        appUpdateManager = WrapperAppUpdateManager(this)
        appUpdateManager.addOnSuccessListener(this)
    }

    /**
     * A language change reapplies the locale and restarts with action "lang" so resources reload
     * and settings reopen. Other keys are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "lang") {
            applyLocale()
            logDebug("Change $key => 2131886248")
            val intent = intent
            intent.action = "lang"
            finish()
            startActivity(intent)
        } else {
            logDebug("onSharedPreferenceChanged $key -> $sharedPreferences")
        }
    }

    companion object {
        /**
         * Request code that pairs startUpdateFlow with onActivityResult.
         */
        private const val APP_UPDATE_CODE = 1186
        /**
         * Switcher tag under which openSettings shows the settings fragment.
         */
        private const val FRAGMENT_TAG_PREFS = "PrefsFragment"
    }
}
