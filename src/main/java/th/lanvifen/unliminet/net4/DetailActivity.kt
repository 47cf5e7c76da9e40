/*
 * Shows one prepaid package's details and lets the user apply it, cancel its renewal, check
 * balance, share or save its code, and mark it as a favourite. onCreate reads the language and
 * provider from default shared preferences, resolves the intent's "item" code through PackageList,
 * derives display data with PackParser, then fills views and wires click handlers. onPostCreate
 * builds the custom title bar afterwards. Each dial goes through CallLauncher; when an in-app call
 * lacks permission on API 23 or later, a request code is sent and onRequestPermissionsResult
 * retries that same action or falls back to plain dialing.
 */
package th.lanvifen.unliminet.net4

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.ContactsContract
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import java.util.Locale

import th.lanvifen.unliminet.gms.WrapperAnalytics
import th.lanvifen.unliminet.gms.WrapperFirebaseAnalytics
import th.lanvifen.unliminet.gms.WrapperFirebaseCrash
import th.lanvifen.unliminet.net4.favourite.CallLauncher
import th.lanvifen.unliminet.net4.favourite.DateDisplay
import th.lanvifen.unliminet.net4.favourite.FavouriteStore
import th.lanvifen.unliminet.net4.favourite.FontApplier
import th.lanvifen.unliminet.net4.favourite.MemoryChecker
import th.lanvifen.unliminet.net4.favourite.MemoryInfo
import th.lanvifen.unliminet.net4.favourite.PackageNotes
import th.lanvifen.unliminet.net4.favourite.PrePaidCache
import th.lanvifen.unliminet.net4.favourite.SlideAnimator
import th.lanvifen.unliminet.net4.model.DetailResource
import th.lanvifen.unliminet.net4.model.PackParser
import th.lanvifen.unliminet.net4.model.PackageList
import th.lanvifen.unliminet.net4.model.PackageObject
import th.lanvifen.unliminet.net4.model.Provider
import th.lanvifen.unliminet.net4.quickaction.ActionItem
import th.lanvifen.unliminet.net4.quickaction.BasePopup
import th.lanvifen.unliminet.net4.quickaction.QuickAction

/**
 * Most fields are lateinit and are set in onCreate in a fixed order (pref, fontService, provider,
 * analytics, packageObject, detailResource, favourites, quickAction), so later callbacks rely on
 * that setup having run.
 */
class DetailActivity : AppCompatActivity() {

    /**
     * Built from the "provider" preference; its name picks check codes, colours, drawables and
     * analytics labels throughout the screen.
     */
    private lateinit var provider: Provider
    /**
     * Default shared preferences; this class reads "lang" and "provider" and reads and writes
     * "reviewedCount".
     */
    private lateinit var pref: SharedPreferences
    private lateinit var fontService: FontApplier

    /**
     * Stays null when the application supplies no tracker; every use goes through a null check or
     * safe call, so events are then dropped.
     */
    private var analytics: WrapperAnalytics? = null
    private lateinit var firebaseAnalytics: WrapperFirebaseAnalytics

    /**
     * Display strings and resource ids produced by PackParser from packageObject and the provider
     * name; only valid once the package has resolved.
     */
    private lateinit var detailResource: DetailResource
    private lateinit var packageObject: PackageObject

    /**
     * Assigned by setupQuickAction at the end of onCreate; only the dial code click reads it.
     */
    private lateinit var quickAction: QuickAction
    /**
     * Doubles as the notes panel state: condition_hide means expanded, condition_expand means
     * collapsed. The toggle listeners, showCondition and onSaveInstanceState all keep it in step
     * with the panel.
     */
    private var conditionIcon = R.drawable.condition_expand

    /**
     * Favourites list for this package's group, chosen in onCreate by package type; the options
     * menu reads and toggles it.
     */
    private lateinit var favourites: FavouriteStore

    /**
     * Recomputed on every read from the current provider name; an unrecognised name gets the same
     * resource as the check_balance_my branch, so the getter always yields a string.
     */
    private val balanceCheckCode: String
        get() {
            val checkBalanceId = when (provider.name) {
                "ais" -> R.string.check_balance_ais
                "my" -> R.string.check_balance_my
                "dtac" -> R.string.check_balance_dtac
                "true" -> R.string.check_balance_true
                else -> R.string.check_balance_my
            }
            return getString(checkBalanceId)
        }

    /**
     * Has three explicit branches; every other name, including an unknown one, shares
     * check_current_package_my.
     */
    private val currentPackageCheckCode: String
        get() {
            val checkCurrentPackageId = when (provider.name) {
                "ais" -> R.string.check_current_package_ais
                "dtac" -> R.string.check_current_package_dtac
                "true" -> R.string.check_current_package_true
                else -> R.string.check_current_package_my
            }
            return getString(checkCurrentPackageId)
        }

    /**
     * Sends an analytics event labelled with the provider name and a value of 0.
     */
    private fun trackProviderEvent(category: String, event: String) {
        sendEvent(category, event, provider.name, 0)
    }

    /**
     * Builds the two-item popup shown when the dial code is tapped. The order of the addActionItem
     * calls fixes positions 0 (share) and 1 (save), which onItemClick switches on.
     */
    private fun setupQuickAction() {

        val quickTitle = getString(R.string.quick_code_share)
        val shareCode = ActionItem()
        shareCode.setTitle(quickTitle)
        shareCode.setIcon(resources.getDrawable(android.R.drawable.ic_menu_share))

        val saveContact = ActionItem()
        saveContact.setTitle(getString(R.string.quick_code_save))
        saveContact.setIcon(resources.getDrawable(android.R.drawable.ic_menu_save))

        quickAction = QuickAction(this)
        quickAction.addActionItem(shareCode)
        quickAction.addActionItem(saveContact)

        quickAction.setListener(object : BasePopup.Listener {
            override fun onDismiss() {
                // A dismissal is reported as the "Nothing" action.
                trackProviderEvent("Quick Action", "Nothing")
            }

            override fun onItemClick(position: Int) {
                val action: String
                when (position) {
                    0 -> {
                        share()
                        action = "Share code"
                    }

                    1 -> {
                        // On API 23 or later without contact write permission, it asks for it and
                        // returns without tracking; onRequestPermissionsResult with
                        // REQUEST_QUICK_SAVE_CONTACT then inserts the contact or shows a toast.
                        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this@DetailActivity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(arrayOf(Manifest.permission.WRITE_CONTACTS), REQUEST_QUICK_SAVE_CONTACT)
                            return
                        }
                        insertContact()
                        action = "Save"
                    }

                    else -> return
                }
                // Reached only for positions 0 and 1 once their action ran, so a pending
                // permission request or an unknown position logs nothing.
                trackProviderEvent("Quick Action", action)
            }

            // Shares plain text of the form "<apply title>: <code>", a blank line, then the app
            // URL, with the apply title as subject; a chooser lets the user pick the target app.
            private fun share() {
                val appUrl = getString(R.string.app_url)
                val shareText = detailResource.applyTitle + ": " + packageObject.code + "\n\n" + appUrl

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, detailResource.applyTitle)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                shareIntent.type = "text/*"
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)))
            }
        })
    }

    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Only checks that some active network is reported, not that it reaches the internet;
            // showReviewDialog uses it to skip the store prompt when offline.
            return connectivityManager.activeNetworkInfo != null
        }

    private fun logDebug(message: String) {
        Log.i(TAG, message)
    }

    /**
     * Dials the activation code, or with dialCancel the package's cancel code, falling back to
     * detailResource.defaultCancel when the package has none. Returns CallLauncher.callNumber's
     * result. A successful in-app call may show the review dialog; a failed in-app call on API 23
     * or later requests CALL_PHONE, and any other failure shows a toast.
     */
    private fun dialPackageCode(dialCancel: Boolean): Boolean {

        var packageCode = packageObject.code
        var requestId = REQUEST_DIAL_PACKAGE_CODE

        if (dialCancel) {
            packageCode = if (packageObject.cancel == null)
                detailResource.defaultCancel
            else
                packageObject.cancel.toString()
            // This request code makes onRequestPermissionsResult retry the cancel code instead of
            // the activation code.
            requestId = REQUEST_DIAL_CANCEL_PACKAGE_CODE
        }

        val launcher = CallLauncher(this, packageCode, provider.name)
        val ok = launcher.callNumber()
        val isCallInApp = launcher.isCallInApp()
        if (ok) {
            if (isCallInApp) {
                showReviewDialog()
            }
        } else if (isCallInApp && Build.VERSION.SDK_INT >= 23) {
            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), requestId)
        } else {
            showToast(R.string.cannot_make_call)
        }
        return ok
    }

    /**
     * Fallback used after a permission result: it goes through CallLauncher.dialNumber rather than
     * callNumber, and a false result shows the no-permission toast.
     */
    private fun dialNumber(dialNumber: String) {
        val launcher = CallLauncher(this, dialNumber, provider.name)
        logDebug("Dial $dialNumber")
        if (!launcher.dialNumber()) {
            showToast(R.string.sorry_no_permission)
        }
    }

    /**
     * Dials the balance or current-package check code chosen by checkBalanceAction; the same
     * constant also serves as the permission request code so the check can resume afterwards.
     * Returns whether the call started.
     */
    private fun checkBalance(checkBalanceAction: Int): Boolean {
        var checkNumber: String? = null
        var name = provider.name

        // Any value other than the two check constants leaves checkNumber null, so the branch
        // below logs an error event and returns false.
        when (checkBalanceAction) {
            REQUEST_CHECK_BALANCE -> {
                checkNumber = balanceCheckCode
                name = "CHECK_BALANCE_REQUEST $name"
            }

            REQUEST_CHECK_CURRENT_PACKAGE -> {
                checkNumber = currentPackageCheckCode
                name = "CHECK_CURRENT_PACKAGE_REQUEST $name"
            }
        }
        if (checkNumber == null) {
            sendEvent("Detail Service", "Error:  No number", name, 0)
            return false
        }
        var ok = false
        val launcher = CallLauncher(this, checkNumber, provider.name)
        // Defaults describe the failure path; a started call switches them to "Apply" and 1.
        var label = "No permission"
        var value = 0L
        if (launcher.callNumber()) {
            ok = true
            label = "Apply"
            value = 1L
        } else if (launcher.isCallInApp() && Build.VERSION.SDK_INT >= 23) {
            // Returns before sendEvent, so nothing is logged until the permission result calls
            // this method again.
            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), checkBalanceAction)
            return ok
        } else {
            showToast(R.string.cannot_make_call)
        }
        sendEvent("Detail Service", label, name, value)
        return ok
    }

    /**
     * Counts online calls in the "reviewedCount" preference and shows the store review prompt only
     * when the new count is 3, 11 or 18. For example, a stored 2 becomes 3 and the dialog appears,
     * while a stored 3 becomes 4 and the method returns.
     */
    private fun showReviewDialog() {
        if (!isNetworkAvailable) {
            return
        }
        val count = pref.getInt("reviewedCount", 0)

        val newCount = count + 1
        WrapperFirebaseCrash.log("reviewDialog: $newCount")
        // The count is saved before the threshold check, so every online call advances it,
        // including those that show nothing.
        pref.edit().putInt("reviewedCount", newCount).apply()
        if (newCount != 3 && newCount != 11 && newCount != 18) {
            return
        }

        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.review_detail)
        builder.setTitle(getString(R.string.review_title))
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setNegativeButton(android.R.string.no) { _: DialogInterface, _: Int ->
            sendEvent("Review", "Cancel", newCount.toString(), 0)
        }
        // Tries the store app's market URI for this package and, on ActivityNotFoundException,
        // opens the app_url link instead; the event is sent either way.
        builder.setPositiveButton(android.R.string.yes) { _: DialogInterface, _: Int ->
            try {
                val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                val appLinkUrl = getString(R.string.app_url)
                val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse(appLinkUrl))
                startActivity(goToMarket)
            }
            // The label carries the count that triggered the prompt, e.g. "11".
            sendEvent("Review", "Apply", newCount.toString(), 1)
        }
        builder.show()
    }

    /**
     * Opens the system insert-contact screen prefilled with the apply title as name and the
     * package code as phone number; any exception from starting it shows a toast.
     */
    private fun insertContact() {
        val intent = Intent(Intent.ACTION_INSERT)
        intent.type = ContactsContract.Contacts.CONTENT_TYPE
        intent.putExtra(ContactsContract.Intents.Insert.NAME, detailResource.applyTitle)
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, packageObject.code)

        try {
            startActivity(intent)
        } catch (e: Exception) {
            showToast(R.string.cannot_save_contact)
        }
    }

    /**
     * Sets the process default locale to the "lang" preference, or the device language when it is
     * unset, and updates the base context resources so later getString calls and the layout use
     * it. Runs in onCreate before setContentView for that reason.
     */
    private fun applyLocale() {
        val language = pref.getString("lang", Locale.getDefault().language)
        val locale = Locale(language!!)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
    }

    /**
     * Looks up the code in PackageList. On a miss it loads provider resources one at a time and
     * retries after each load. If the code is still missing, it finishes the activity and returns
     * null, which onCreate treats as a signal to stop setup.
     */
    private fun loadPackage(code: String): PackageObject? {
        var pack: PackageObject? = PackageList.INSTANCE.getPackage(code)
        if (pack == null) {
            WrapperFirebaseCrash.log("No package of $code")

            // Loading follows this fixed order and stops at the first provider whose resources
            // contain the code, so later providers are not loaded.
            val providers = arrayOf("ais", "true", "my", "dtac")
            var i = 0
            while (i < providers.size) {
                PackageList.INSTANCE.loadNewResource(Provider(providers[i]), this)
                pack = PackageList.INSTANCE.getPackage(code)
                if (pack != null) {
                    break
                }
                ++i
            }
            if (pack == null) {
                WrapperFirebaseCrash.log("Second(2nd) null of $code")
                finish()
                return null
            }
            // Both branches assign the lateinit field so the rest of onCreate can read
            // packageObject directly.
            packageObject = pack
        } else {
            packageObject = pack
        }
        return pack
    }

    /**
     * Fills and shows the notes panel only when PackageNotes has at least one note; otherwise it
     * hides both the toggle and the notes. The starting state comes from the tablet_landscape bool
     * resource on first creation and from the saved KEY_CONDITION_EXPANDED flag on recreation.
     */
    private fun showCondition(savedInstanceState: Bundle?) {
        logDebug("showCondition $savedInstanceState")
        val notes = PackageNotes(this, packageObject, detailResource, provider.name)
        if (notes.count > 0) {
            findViewById<TextView>(ViewIds.tvNotes).text = notes.notesText
            val expanded = if (savedInstanceState == null) {
                resources.getBoolean(R.bool.tablet_landscape)
            } else {
                savedInstanceState.getBoolean(KEY_CONDITION_EXPANDED)
            }

            if (expanded) {
                SlideAnimator.INSTANCE.expand(findViewById<TextView>(ViewIds.tvNotes))
                // Keeps conditionIcon in step with the expanded panel so the toggle listener and
                // onSaveInstanceState see it as open.
                conditionIcon = R.drawable.condition_hide
                findViewById<TextView>(ViewIds.tvCondition).setBackgroundResource(conditionIcon)
            }
        } else {
            findViewById<TextView>(ViewIds.tvCondition).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvNotes).visibility = View.GONE
        }
    }

    /**
     * Every call flag except callDtac24 writes the same tvFreeCall view, so when several are set
     * the last matching branch wins. For example, callMin 30 together with callAisAll24 true ends
     * with the ais_free_call_all text and not the 30-minute text.
     */
    private fun showCallBenefits() {
        val minFreeCall = packageObject.callMin
        // A null or zero minute count adds nothing.
        if (minFreeCall != null && minFreeCall > 0) {
            val textView = findViewById<TextView>(ViewIds.tvFreeCall)
            textView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.true_free_call), null, null, null)
            textView.text = getString(R.string.free_call_all_x_min, minFreeCall)
            textView.visibility = View.VISIBLE
        }
        if (packageObject.callDtac24 == true) {
            // This flag has its own image view, so it can show alongside any tvFreeCall text.
            findViewById<ImageView>(ViewIds.ivDtacLocalCall).visibility = View.VISIBLE
        }
        if (packageObject.callTrue24 == true) {
            val textView = findViewById<TextView>(ViewIds.tvFreeCall)
            textView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.true_free_call), null, null, null)
            textView.text = getString(R.string.true_free_call_local)
            textView.visibility = View.VISIBLE
        }
        if (packageObject.callAis24 == true) {
            val textView = findViewById<TextView>(ViewIds.tvFreeCall)
            textView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ais_free_call), null, null, null)
            textView.text = getString(R.string.ais_free_call_local)
            textView.visibility = View.VISIBLE
        }
        if (packageObject.callAis5am5pm == true) {
            val textView = findViewById<TextView>(ViewIds.tvFreeCall)
            textView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ais_free_call), null, null, null)
            textView.text = getString(R.string.ais_free_call_local_5am5pm)
            textView.visibility = View.VISIBLE
        }
        if (packageObject.callAis5am6pm == true) {
            val textView = findViewById<TextView>(ViewIds.tvFreeCall)
            textView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ais_free_call), null, null, null)
            textView.text = getString(R.string.ais_free_call_local_5am6pm)
            textView.visibility = View.VISIBLE
        }
        if (packageObject.callAisAll24 == true) {
            val textView = findViewById<TextView>(ViewIds.tvFreeCall)
            textView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ais_free_call), null, null, null)
            textView.text = getString(R.string.ais_free_call_all)
            textView.visibility = View.VISIBLE
        }
    }

    /**
     * Returns early when data equals the localized "unlimited" string, so the match depends on the
     * locale applyLocale set.
     */
    private fun showFreeInternet(data: String) {
        val unlimited = getString(R.string.unlimited)
        if (data == unlimited) {
            return
        }
        val textView = findViewById<TextView>(ViewIds.tvFreeInternet)
        textView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_public_orange_32dp), null, null, null)
        textView.text = getString(R.string.free_internet, data)
        textView.visibility = View.VISIBLE
        // Only two providers get a text colour; the others keep the layout's colour.
        when (provider.name) {
            "dtac" -> textView.setTextColor(resources.getColor(android.R.color.holo_blue_bright))
            "true" -> textView.setTextColor(resources.getColor(android.R.color.holo_orange_light))
        }
    }

    /**
     * Sets a provider-specific icon, and for two providers also the text and colour; the first
     * branch changes only the icon. The view is made visible for every provider, including one
     * with no branch.
     */
    private fun showFreeWifi() {
        when (provider.name) {
            "ais" -> {
                val textView = findViewById<TextView>(ViewIds.tvFreeWifi)
                textView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ais_free_wifi), null, null, null)
            }

            "dtac" -> {
                val textView = findViewById<TextView>(ViewIds.tvFreeWifi)
                textView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.dtac_free_wifi), null, null, null)
                textView.text = getString(R.string.free_wifi)
                textView.setTextColor(resources.getColor(android.R.color.holo_blue_bright))
            }

            "true" -> {
                val textView = findViewById<TextView>(ViewIds.tvFreeWifi)
                textView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.true_free_wifi), null, null, null)
                textView.text = getString(R.string.free_wifi)
                textView.setTextColor(resources.getColor(android.R.color.holo_orange_light))
            }
        }
        findViewById<TextView>(ViewIds.tvFreeWifi).visibility = View.VISIBLE
    }

    /**
     * Both toast helpers use LENGTH_LONG and also write the text to the log.
     */
    private fun showToast(message: Int) {
        showToastMessage(getString(message))
    }

    private fun showToastMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        logDebug("toast: $message")
    }

    /**
     * Reports an applied package as a sale in three places: a transaction through the optional
     * analytics wrapper, an "Income" event, and a Firebase purchase priced in THB.
     */
    private fun recordPurchase() {
        if (analytics != null) {
            val code = packageObject.code
            val applyTitle = detailResource.applyTitle
            val type = packageObject.type
            val brand = provider.name
            // For a 7-day package the variant is "7 day(s)".
            val variant = packageObject.days.toString() + " day(s)"
            val price = packageObject.price.toDouble()
            // Appending the current milliseconds keeps repeated purchases of the same package
            // apart as separate transaction ids.
            val transactionId = provider.name + System.currentTimeMillis()

            analytics!!.sendTransaction(code, applyTitle, type, brand, variant, price, 1, transactionId)
        }
        var eventName = packageObject.type
        // Social packages report their social name as the event action instead of the generic
        // type.
        if (eventName == "social") {
            eventName = packageObject.social!!
        }
        val eventLabel = packageObject.code
        sendEvent("Income", eventName, eventLabel, packageObject.price.toLong())

        val transId = provider.name + "-" + packageObject.code + "-" + System.currentTimeMillis()
        val ecommerceName = provider.name + ": " + packageObject.code
        // The price is rounded to a whole amount, e.g. 29.5 becomes 30, before narrowing to Int.
        firebaseAnalytics.logEcommercePurchase(transId, ecommerceName, Math.round(packageObject.price.toDouble()).toInt(), "THB")
    }

    /**
     * Does nothing while analytics is null.
     */
    fun sendEvent(category: String, action: String, label: String, value: Long) {
        analytics?.sendEvent(category, action, label, value)
    }

    /**
     * Takes the tracker from MyApplication (the cast throws if the application is another class),
     * sends a "Detail" screen view, and creates the Firebase wrapper that recordPurchase needs.
     */
    fun initAnalytics() {
        val application = application as MyApplication
        analytics = application.analytics
        analytics?.setScreenName("Detail")
        analytics?.sendScreen()
        firebaseAnalytics = WrapperFirebaseAnalytics.getInstance(this)
    }

    /**
     * Order matters here: preferences before the locale, the locale and theme before
     * setContentView, and the package and detailResource before any view is filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pref = PreferenceManager.getDefaultSharedPreferences(this)

        applyLocale()
        fontService = FontApplier(this)
        // getString with a non-null default returns null only when null is stored; setup then
        // stops before the provider or layout exist.
        val s = pref.getString("provider", "ais") ?: return

        provider = Provider(s)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // The provider theme must be set before setContentView so the inflated views pick it up.
        setTheme(provider.themeId)
        setContentView(R.layout.activity_detail)

        // Analytics
        initAnalytics()

        // The "item" extra carries the package code; loadPackage resolves it or finishes the
        // activity.
        val code = intent.getStringExtra("item")
        if (code != null) {
            if (loadPackage(code) == null) {
                WrapperFirebaseCrash.log("null setPackage for code $code")
                // Skips all view setup; loadPackage has already called finish.
                return
            }
            logDebug("code " + code + " " + packageObject)
        }

        val parser = PackParser(this)
        // After this, favourites is opened under a key: boosters share 0, monthly packages share
        // 36912, and all others use their day count, so two 7-day packages of one provider share a
        // list.
        detailResource = parser.resources(packageObject, provider.name)

        // Favourite store, keyed by package type
        favourites = when (packageObject.type) {
            "booster" -> FavouriteStore(this, provider.name, 0)
            "months" -> FavouriteStore(this, provider.name, 36912)
            else -> FavouriteStore(this, provider.name, packageObject.days)
        }
        logDebug("pack.low " + packageObject.low)

        // Price
        val tvPrice = findViewById<TextView>(ViewIds.tvPrice)
        // price_with_vat_detail is filled with the price with currency and with VAT, then rendered
        // as HTML.
        val priceString = java.lang.String.format(getString(R.string.price_with_vat_detail), detailResource.priceWithCurrency, detailResource.priceWithVAT)
        tvPrice.text = Html.fromHtml(priceString)
        // Monthly packages of one provider whose low value is longer than one character, and every
        // freefire package, show only the plain price with currency instead.
        if (packageObject.type == "months" && provider.name == "true") {
            if (packageObject.low != null && packageObject.low!!.length > 1) {
                tvPrice.text = detailResource.priceWithCurrency
            }
        } else if (packageObject.type == "freefire") {
            tvPrice.text = detailResource.priceWithCurrency
        }

        // Days
        findViewById<TextView>(ViewIds.tvDay).text = getString(R.string.n_days, packageObject.days)
        // Desc
        findViewById<TextView>(ViewIds.tvDescription).text = Html.fromHtml(detailResource.description)

        // Code
        val tvDialCode = findViewById<TextView>(ViewIds.tvDialCode)
        // The dial_code template wraps the package code and is rendered as HTML.
        val dialCodeString = java.lang.String.format(getString(R.string.dial_code), packageObject.code)
        tvDialCode.text = Html.fromHtml(dialCodeString)
        // Tapping the code opens the share/save popup anchored to it; quickAction is assigned
        // before onCreate returns, so before any tap can arrive.
        tvDialCode.setOnClickListener { quickAction.showAtAnchor(findViewById<TextView>(ViewIds.tvDialCode)) }

        val container = findViewById<TableRow>(ViewIds.trHeader)
        container.setBackgroundColor(resources.getColor(detailResource.backgroundColorId))
        findViewById<TextView>(ViewIds.tvData).text = packageObject.data
        findViewById<TextView>(ViewIds.tvSpeed).text = packageObject.speed

        val type = packageObject.type
        // When showLowSpeed is true, the low-speed value is shown. Freefire and youtube packages
        // with unlimited data hide the whole data table. Boosters and the remaining cases show the
        // bold "as main pro" text.
        val showLowSpeed = type != "booster" && type != "freefire" && type != "youtube"
        // Branch order matters: a youtube package with limited data falls to the else branch, and
        // a booster never hides the table, even with unlimited data.
        when {
            showLowSpeed -> {
                findViewById<TextView>(ViewIds.tvLowSpeed).text = packageObject.low
            }
            type != "booster" && packageObject.data == getString(R.string.unlimited) -> {
                findViewById<View>(ViewIds.loDataTable).visibility = View.GONE
            }
            else -> {
                val tvLow = findViewById<TextView>(ViewIds.tvLowSpeed)
                tvLow.text = getString(R.string.as_main_pro)
                tvLow.setTypeface(null, Typeface.BOLD)
            }
        }
        logDebug("detail: $packageObject")
        val tvType = findViewById<TextView>(ViewIds.tvPackageTypeLogo)
        tvType.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(detailResource.packageTypeDrawableId), null, null, null)
        // Boosters replace the type label text but keep the type drawable.
        if (packageObject.type == "booster") {
            tvType.text = getString(R.string.internet_booster)
        }
        // Non-social packages hide the social logo. Social ones show it, hide the data table when
        // low is "-" and speed is the localized maximum string, and add the free-internet line.
        if (packageObject.type != "social") {
            val imageView = findViewById<ImageView>(ViewIds.ivSocialLogo)
            imageView.visibility = View.GONE
        } else {
            val imageView = findViewById<ImageView>(ViewIds.ivSocialLogo)
            imageView.setImageResource(detailResource.socialDrawableId)
            if (packageObject.low == "-" && packageObject.speed == getString(R.string.maximum)) {
                val dataTable = findViewById<View>(ViewIds.loDataTable)
                dataTable.visibility = View.GONE
            }
            if (packageObject.data != null) {
                this.showFreeInternet(packageObject.data.toString())
            }
        }

        if (packageObject.wifi == true) {
            showFreeWifi()
        }

        showCallBenefits()

        // A time limit, when present, is shown through DateDisplay's text in
        // package_has_time_limit.
        packageObject.timelimit?.let {
            val dateDisplay = DateDisplay(it)
            val tvTimeLimit = findViewById<TextView>(ViewIds.timelimit)
            tvTimeLimit.text = getString(R.string.package_has_time_limit, dateDisplay.toString())
            tvTimeLimit.visibility = View.VISIBLE
        }

        // Auto-renewing packages show a warning naming the cancel code, falling back to the
        // default cancel code. For three providers, using that default swaps in a
        // provider-specific free-cancel message, and only one of those messages takes the code as
        // an argument.
        if (packageObject.autoRenewal == true) {
            val cancelCode = packageObject.cancel ?: detailResource.defaultCancel
            var warningText = getString(R.string.warning_auto_top_up_cancel, cancelCode)
            when (provider.name) {
                "ais" -> if (cancelCode == detailResource.defaultCancel) {
                    warningText = getString(R.string.warning_ais_top_up_cancel_free)
                }

                "true" -> if (cancelCode == detailResource.defaultCancel) {
                    warningText = getString(R.string.warning_true_top_up_cancel_free)
                }

                "dtac" -> if (cancelCode == detailResource.defaultCancel) {
                    warningText = getString(R.string.warning_dtac_top_up_cancel_free, cancelCode)
                }
            }
            findViewById<TextView>(ViewIds.tvAutoRenewal).text = warningText
        } else {
            findViewById<TextView>(ViewIds.tvAutoRenewal).visibility = View.GONE
        }

        showCondition(savedInstanceState)

        // Every provider except one gets the inquiry link icon; that one hides the inquiry view.
        if (provider.name != "my") {
            val tvInquiry = findViewById<TextView>(ViewIds.tvInquiry)
            tvInquiry.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_line_v32dp), null, null, null)
        } else {
            findViewById<TextView>(ViewIds.tvInquiry).visibility = View.GONE
        }

        // Click
        findViewById<TextView>(ViewIds.tvAutoRenewal).setOnClickListener {
            // Asks for confirmation before dialing the cancel code through dialPackageCode(true);
            // the event is tracked whether or not the call started.
            var cancelCode = packageObject.cancel
            if (cancelCode == null) {
                cancelCode = detailResource.defaultCancel
            }
            val message = getString(R.string.call_autorenewal_cancel_confirm, cancelCode)
            val builder = AlertDialog.Builder(this)
            builder.setMessage(message)
            builder.setNegativeButton(android.R.string.cancel, null)
            builder.setPositiveButton(android.R.string.ok) { _, _ ->
                dialPackageCode(true)
                trackProviderEvent("Detail", "Cancel renewal")
            }
            builder.show()
        }

        // Toggles the notes panel using conditionIcon as the state flag; only expanding is
        // tracked.
        findViewById<TextView>(ViewIds.tvCondition).setOnClickListener {
            if (conditionIcon == R.drawable.condition_expand) {
                val condition = findViewById<TextView>(ViewIds.tvNotes)
                SlideAnimator.INSTANCE.expand(condition)
                conditionIcon = R.drawable.condition_hide
                trackProviderEvent("Detail", "See condition")
            } else {
                val condition = findViewById<TextView>(ViewIds.tvNotes)
                SlideAnimator.INSTANCE.collapse(condition)
                conditionIcon = R.drawable.condition_expand
            }
            findViewById<TextView>(ViewIds.tvCondition).setBackgroundResource(conditionIcon)
        }
        // Tapping the notes always collapses them and resets the toggle icon, even when they are
        // already collapsed.
        findViewById<TextView>(ViewIds.tvNotes).setOnClickListener {
            val condition = findViewById<TextView>(ViewIds.tvNotes)
            SlideAnimator.INSTANCE.collapse(condition)
            conditionIcon = R.drawable.condition_expand
            findViewById<TextView>(ViewIds.tvCondition).setBackgroundResource(conditionIcon)
        }

        findViewById<Button>(ViewIds.btnApply).setOnClickListener {
            // Confirmation
            val builder = AlertDialog.Builder(this)
            builder.setMessage(detailResource.applyMessage)
            builder.setNegativeButton(android.R.string.cancel, null)
            // On OK, the activation code is dialed and the purchase is recorded whether the call
            // started, failed or is waiting on a permission request.
            builder.setPositiveButton(android.R.string.ok) { _, _ ->
                dialPackageCode(false)

                sendEvent("Detail", "Apply", packageObject.code, 1L)

                recordPurchase()
            }
            builder.show()

            // The memory report runs as soon as the dialog is shown, before the user answers it.
            val checker = MemoryChecker(this)
            val memoryInfo = MemoryInfo()
            if (checker.isLowMemory) {
                sendEvent("Memory", "low", memoryInfo.toString(), -1)
            } else {
                sendEvent("Memory", "high", memoryInfo.toString(), 1)
            }
            WrapperFirebaseCrash.log("mem: $memoryInfo")
        }

        findViewById<TextView>(ViewIds.tvInquiry).setOnClickListener {
            // Opens the contact string from detailResource as a URI with ACTION_VIEW.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(detailResource.contact))
            startActivity(intent)
            trackProviderEvent("Detail", "Inquiry")
        }

        // Built last; listeners set above read quickAction only when tapped.
        setupQuickAction()
    }

    /**
     * The star icon shows whether the code is in favourites; invalidateOptionsMenu in
     * onOptionsItemSelected reruns this method to refresh it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.fav_and_check, menu)

        val isFavorite = favourites.contains(packageObject.code)
        val item = menu.findItem(R.id.action_favourite) ?: return true
        val res = if (isFavorite)
            R.drawable.ic_star_yellow_32dp
        else
            R.drawable.ic_star_gray_32dp
        item.setIcon(res)
        return true
    }

    /**
     * Balance items pass their request constant so a permission request can resume the same check;
     * the favourite item toggles membership and then refreshes the menu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_check_balance) {
            checkBalance(REQUEST_CHECK_BALANCE)
            return true
        }
        if (id == R.id.action_check_current_package) {
            checkBalance(REQUEST_CHECK_CURRENT_PACKAGE)
            return true
        }
        if (id == R.id.action_favourite) {
            if (!favourites.contains(packageObject.code)) {
                favourites.add(packageObject.code)
            } else {
                favourites.remove(packageObject.code)
            }
            invalidateOptionsMenu()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Sets the slide-right animation pair for the transition that runs as the activity pauses.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
    }

    /**
     * Runs after onCreate, so it reads detailResource and provider from there. It replaces the
     * action bar content with a custom title view, applies FontApplier to each toolbar child and
     * the scroll view, and records the code in PrePaidCache.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        val title = detailResource.applyTitle

        val bar = supportActionBar
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(true)
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            bar.customView = layoutInflater.inflate(R.layout.top_title_layout, null)
            // The provider logo is set and then hidden, so only the title text shows.
            findViewById<ImageView>(R.id.logo).setImageResource(provider.logoId)
            findViewById<ImageView>(R.id.logo).visibility = View.GONE
            findViewById<TextView>(R.id.top_title).text = title
            // Looks up the toolbar by the support library's action_bar id; if it is absent, the
            // toolbar fonts are skipped.
            val actionBar = findViewById<Toolbar>(R.id.action_bar)
            if (actionBar != null) {
                val childCount = actionBar.childCount
                for (i in 0 until childCount) {
                    fontService.applyFont(actionBar.getChildAt(i))
                }
            }
        }

        // Each time the screen is created, the package code is added to this provider's
        // PrePaidCache.
        val store = PrePaidCache(this, provider.name)
        store.add(packageObject.code)

        fontService.applyFont(findViewById<ScrollView>(ViewIds.scrollView))
    }

    /**
     * Each request code retries its action once permission is granted. If it is still denied, dial
     * requests fall back to dialNumber and the contact request shows a toast. For example, a
     * denied REQUEST_CHECK_BALANCE dials balanceCheckCode through dialNumber.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        logDebug("onRequestPermissionsResult $requestCode")
        when (requestCode) {
            REQUEST_DIAL_PACKAGE_CODE -> {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    dialNumber(packageObject.code)
                } else {
                    // With permission granted this repeats the full call path, which can also show
                    // the review dialog.
                    dialPackageCode(false)
                }
            }

            REQUEST_DIAL_CANCEL_PACKAGE_CODE -> {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Uses the same cancel-code fallback as dialPackageCode(true).
                    dialNumber(packageObject.cancel ?: detailResource.defaultCancel)
                } else {
                    dialPackageCode(true)
                }
            }

            // The request code equals the checkBalance action, so the same value chooses which
            // check code to retry.
            REQUEST_CHECK_BALANCE, REQUEST_CHECK_CURRENT_PACKAGE -> {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    val checkCode = if (requestCode == REQUEST_CHECK_BALANCE) balanceCheckCode else currentPackageCheckCode
                    dialNumber(checkCode)
                } else {
                    checkBalance(requestCode)
                }
            }

            REQUEST_QUICK_SAVE_CONTACT ->
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.cannot_save_contact)
                } else {
                    insertContact()
                }
        }
    }

    override fun onResume() {
        super.onResume()

        val bar = supportActionBar
        // Up navigation is enabled again on every resume.
        bar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves expanded only when conditionIcon is condition_hide; showCondition reads the flag
        // back on recreation.
        val expanded = conditionIcon == R.drawable.condition_hide
        outState.putBoolean(KEY_CONDITION_EXPANDED, expanded)
    }

    /**
     * onRequestPermissionsResult dispatches on these request codes, so they must stay distinct;
     * 0x800 is 2048 and 0x1000 is 4096. The two public check constants also select the action in
     * checkBalance.
     */
    companion object {
        const val TAG = "DetailAct"
        private const val REQUEST_DIAL_PACKAGE_CODE = 1069
        private const val REQUEST_QUICK_SAVE_CONTACT = 1150
        private const val REQUEST_DIAL_CANCEL_PACKAGE_CODE = 1372

        const val REQUEST_CHECK_BALANCE = 0x800

        const val REQUEST_CHECK_CURRENT_PACKAGE = 0x1000

        /**
         * Bundle key shared by onSaveInstanceState and showCondition.
         */
        private const val KEY_CONDITION_EXPANDED = "expanded"
    }
}
