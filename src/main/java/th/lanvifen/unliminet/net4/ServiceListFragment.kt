/*
 * Shows a provider's services in five lists (favourites, free, extra, special, covid) and turns a
 * tapped service into a dial string that is confirmed and then launched through CallLauncher.
 * onCreateView reads the provider from the arguments and splits its JSON resource into the
 * category lists, onViewCreated binds one ServiceAdapter per list, and onResume schedules
 * refreshServiceLists to rebuild the favourites from FavouriteStore. A click stores the chosen
 * Service in callService and writes it as JSON to default shared preferences, then either confirms
 * and dials at once or first collects input through a list dialog, NumberActivity,
 * ThaiCardActivity or the contacts picker. The result and permission callbacks reload callService
 * from preferences before using it, so input that comes back to a recreated fragment still finds
 * the service, and each step that changes callService saves it again.
 */
package th.lanvifen.unliminet.net4

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.ContactsContract
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import th.lanvifen.unliminet.gms.WrapperAnalytics
import th.lanvifen.unliminet.gms.WrapperFirebaseAnalytics
import th.lanvifen.unliminet.net4.favourite.CallLauncher
import th.lanvifen.unliminet.net4.favourite.FavouriteStore
import th.lanvifen.unliminet.net4.favourite.FontApplier
import th.lanvifen.unliminet.net4.favourite.PhoneNumber
import th.lanvifen.unliminet.net4.model.JsonResourceParser
import th.lanvifen.unliminet.net4.model.Provider
import th.lanvifen.unliminet.net4.model.Service

/**
 * Receives row clicks and long clicks from ServiceAdapter, and favourite toggles through onAction
 * from the ServiceCard opened on a long click.
 */
class ServiceListFragment : BasedListFragment(), ServiceAdapter.ServiceListener, ServiceCard.OnServiceActionListener {
    /**
     * Declares no methods; onAttach throws if the host context does not implement it.
     */
    interface OnServiceListener

    /**
     * Stays null until onCreateView, and many methods dereference it with !!, so they must not run
     * before the view is created.
     */
    private var provider: Provider? = null
    private lateinit var favUtil: FavouriteStore
    /**
     * Starts empty in loadServiceLists and is replaced by a new list on each refreshServiceLists.
     */
    private lateinit var favouriteList: List<Service>
    /**
     * The four category lists are assigned only in loadServiceLists; refreshServiceLists changes
     * the fav flag on their Service objects in place, so their adapters only need
     * notifyDataSetChanged.
     */
    private lateinit var freeList: List<Service>
    private lateinit var extraList: List<Service>
    private lateinit var specialList: List<Service>
    private lateinit var covidList: List<Service>
    /**
     * Service being handled across dialogs, other activities and permission prompts; its JSON copy
     * sits under the "callService" preference key.
     */
    private var callService: Service? = null
    private var listener: OnServiceListener? = null
    private var analytics: WrapperAnalytics? = null
    /**
     * Used only for the delayed refresh from onResume, and its pending callbacks are cleared in
     * onDestroyView.
     */
    private val refreshHandler = Handler()
    private var firebaseAnalytics: WrapperFirebaseAnalytics? = null
    private val gson = Gson()
    /**
     * Each view getter runs findViewById on every access, and requireView throws if the fragment
     * currently has no view.
     */
    private val tv_check_update get() = requireView().findViewById<TextView>(R.id.tv_check_update)
    private val tv_favourite_title get() = requireView().findViewById<TextView>(R.id.tv_favourite_title)
    private val rv_favourite get() = requireView().findViewById<RecyclerView>(R.id.rv_favourite)
    private val tv_free_title get() = requireView().findViewById<TextView>(R.id.tv_free_title)
    private val rv_free_services get() = requireView().findViewById<RecyclerView>(R.id.rv_free_services)
    private val tv_extra_title get() = requireView().findViewById<TextView>(R.id.tv_extra_title)
    private val rv_extra_services get() = requireView().findViewById<RecyclerView>(R.id.rv_extra_services)
    private val tv_special_title get() = requireView().findViewById<TextView>(R.id.tv_special_title)
    private val rv_special_services get() = requireView().findViewById<RecyclerView>(R.id.rv_special_services)
    private val tv_covid_title get() = requireView().findViewById<TextView>(R.id.tv_covid_title)
    private val rv_covid_services get() = requireView().findViewById<RecyclerView>(R.id.rv_covid_services)

    private fun showExtensionDaysDialog() {
        // Both lists must be non-null, and priceList needs at least as many entries as dayList,
        // because the same tapped index reads from both.
        val priceList = callService?.priceList!!
        val dayList = callService?.dayList!!
        AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.desired_extension_days))
                .setItems(
                        dayList.map { getString(R.string.n_days, it) }.toTypedArray(),
                        { di: DialogInterface, index: Int ->
                            di.dismiss()
                            val code = callService?.code
                            val day = dayList[index]
                            val fee = priceList[index]
                            // Code followed by the day count and '#'; for example, code "*100*"
                            // with day 30 gives "*100*30#".
                            val ac = "$code$day#"
                            callService?.day = day
                            callService?.fee = fee
                            callService?.call = ac
                            // Saved before confirming so that a later permission callback, which
                            // reloads from preferences, still finds the chosen day, fee and dial
                            // string.
                            saveCallService()
                            CallConfirmDialog(requireActivity(), callService!!) { dialCallService() }.runIfNotAsked()
                        })
                .show()
    }

    private fun showBorrowingAmountDialog() {
        // amountList and priceList are read with the same index, so priceList must be at least as
        // long as amountList.
        val priceList = callService?.priceList!!
        val amountList = callService?.amountList!!
        AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.desired__borrowing_amount))
                .setItems(
                        amountList.map { getString(R.string.n_baht, it) }.toTypedArray(),
                        { di: DialogInterface, index: Int ->
                            di.dismiss()
                            val code = callService?.code
                            val amount = amountList[index]
                            val fee = priceList[index]
                            // For example, code "C" with amount 50 gives "C50#"; the amount goes
                            // into transfer instead of day.
                            val ac = "$code$amount#"
                            callService?.transfer = amount
                            callService?.fee = fee
                            callService?.call = ac
                            saveCallService()
                            CallConfirmDialog(requireActivity(), callService!!) { dialCallService() }.runIfNotAsked()
                        })
                .show()
    }

    private fun showRewardDialog() {
        // Rows are labelled by each reward's day count and the extension-days title is used here
        // as well.
        val rewardList = callService?.rewardList!!
        AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.desired_extension_days))
                .setItems(
                        rewardList.map { getString(R.string.n_days, it.day) }.toTypedArray(),
                        { di: DialogInterface, index: Int ->
                            di.dismiss()
                            val day = rewardList[index].day
                            val point = rewardList[index].point
                            // The dial string is the reward entry's own code as it stands;
                            // callService.code plays no part in it.
                            val ac = rewardList[index].code
                            callService?.day = day
                            // The reward's point cost is stored in the fee field.
                            callService?.fee = point
                            callService?.call = ac
                            saveCallService()
                            CallConfirmDialog(requireActivity(), callService!!) { dialCallService() }.runIfNotAsked()
                        })
                .show()
    }

    private fun showValidityDaysDialog(numberPhone: String?) {
        // The target number is stored and saved before the dialog opens, so it stays in
        // preferences even if no day is picked.
        callService?.number = numberPhone
        saveCallService()
        val dayList = callService?.dayList!!
        AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.validity_days))
                .setCancelable(false)
                .setItems(
                        dayList.map { getString(R.string.n_days, it) }.toTypedArray(),
                        { di: DialogInterface, index: Int ->
                            di.dismiss()
                            val code = callService?.code
                            // The number is read back from callService, not from the parameter,
                            // and is the value just saved above.
                            val numberPhone = callService?.number
                            val day = dayList[index]
                            // Code, number, '*', days, '#': code "C", number "N" and 7 days give
                            // "CN*7#".
                            val ac = "$code$numberPhone*$day#"
                            callService?.day = day
                            callService?.call = ac
                            saveCallService()
                            CallConfirmDialog(requireActivity(), callService!!) { dialCallService() }.runIfNotAsked()
                        })
                .show()
    }

    private fun showTransferAmountDialog(number: String?) {
        // Same pattern as the validity dialog: number saved first, then a non-cancelable amount
        // list.
        callService?.number = number
        saveCallService()
        val amountList = callService?.amountList!!
        AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.transfer_amount))
                .setCancelable(false)
                .setItems(
                        amountList.map { getString(R.string.price_with_currency_full, it) }.toTypedArray(),
                        { di: DialogInterface, index: Int ->
                            di.dismiss()
                            val code = callService?.code
                            val number = callService?.number
                            val amount = amountList[index]
                            // Code "C", number "N" and amount 50 give "CN*50#"; the amount is also
                            // kept in transfer.
                            val ac = "$code$number*$amount#"
                            callService?.transfer = amount
                            callService?.call = ac
                            saveCallService()
                            CallConfirmDialog(requireActivity(), callService!!) { dialCallService() }.runIfNotAsked()
                        })
                .show()
    }

    private fun logServiceEvent(category: String, action: String) {
        // Labels every event with the provider name, so provider must be set.
        this.sendAnalyticsEvent(category, action, provider!!.name)
    }

    /**
     * read number from contact provider
     */
    private fun readContactNumber(data: Intent): String? {
        // Requires the picker result to carry a content URI; the returned row is queried with all
        // columns.
        val cursor = requireActivity().contentResolver.query(data.data!!, null, null, null, null)
        val number = when {
            cursor == null -> {
                showToast(getString(R.string.contact_not_available))
                null
            }
            // use closes the cursor after the NUMBER column of the first row is read; the else
            // branch closes an empty cursor and gives null without a toast.
            cursor.moveToFirst() -> cursor.use {
                it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
            }
            else -> cursor.use { null }
        }
        // A null or empty number returns null with no message.
        if (TextUtils.isEmpty(number)) return null
        // The raw contact number must pass PhoneNumber validation; a failure shows a toast and
        // returns null, and a pass returns PhoneNumber's getNumber form, not the raw string.
        val phoneNumber = PhoneNumber(number)
        if (!phoneNumber.isValid()) {
            showToast(getString(R.string.invalid_number))
            logInfo("Phone number is invalid: ${phoneNumber.getError()}")
            return null
        }
        return phoneNumber.getNumber()
    }

    private fun loadCallService() {
        // The preference key matches the one written by saveCallService.
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val obj = prefs.getString("callService", null)
        // When nothing is stored, callService keeps its in-memory value and is not reset to null.
        if (obj is String) {
            callService = gson.fromJson(obj, Service::class.java)
            logInfo("loadCallService => $obj")
        } else {
            logInfo("loadCallService => nothing")
        }
    }

    private fun loadServiceLists() {
        // Maps the provider name to its raw JSON resource; any other name, including null, falls
        // back to my_services.
        val resourceId = when (provider?.name) {
            "ais" -> R.raw.ais_services
            "dtac" -> R.raw.dtac_services
            "true" -> R.raw.true_services
            else -> R.raw.my_services
        }
        // Free services carry none of the extra, special or covid flags; the other three filters
        // each test one flag, so a service with several flags appears in every matching list.
        val list = JsonResourceParser(requireContext(), provider?.name).services(resourceId)
        // favourite list construction
        favouriteList = listOf()
        // regular list
        freeList = list.filter { !it.extra && !it.special && !it.covid }
        // payed list
        extraList = list.filter { it.extra }
        // special list
        specialList = list.filter { it.special }
        // covid plan
        covidList = list.filter { it.covid }
    }

    private fun dialCallService(): Boolean {
        // callService.call must already be set, which every path that reaches the confirm dialog
        // does first.
        val ac = callService?.call!!
        val launcher = CallLauncher(requireActivity(), ac, provider!!.name)
        val didCall = launcher.callNumber()
        if (!didCall) {
            // A permission request is made only when the launcher reports an in-app call and the
            // device is on API 23 or later; otherwise the user only sees a toast.
            if (launcher.isCallInApp()
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                // The 8888 result is handled in onRequestPermissionsResult, which retries the call
                // once permission is granted.
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 8888)
            else
                showToastResource(R.string.cannot_make_call)
        }
        // Callers shown here only log this value.
        return didCall
    }

    private fun saveCallService() {
        // A null callService writes null, which SharedPreferences treats as removing the key;
        // apply writes in the background.
        val obj = if (callService !== null) gson.toJson(callService!!) else null
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("callService", obj).apply()
    }

    private fun refreshServiceLists() {
        // Reloads the stored favourite codes so codes changed since the last refresh are
        // reflected.
        favUtil.load()
        val favourite = mutableListOf<Service>()
        // Scans in free, extra, special, covid order, which becomes the order of the favourite
        // list; a service present in several lists is visited once per list.
        arrayOf(freeList, extraList, specialList, covidList).forEach { list ->
            list.forEach {
                val code = it.code
                // Services without a code are never favourites and their fav flag is left
                // unchanged.
                if (code != null) {
                    if (favUtil.contains(code)) {
                        favourite.add(it)
                        it.fav = true
                    } else {
                        it.fav = false
                    }
                }
            }
        }
        // construct favourite list
        favouriteList = favourite.toList()
        // The favourite title and list are hidden together when no code matches.
        if (favouriteList.isEmpty()) {
            tv_favourite_title.visibility = View.GONE
            rv_favourite.visibility = View.GONE
        } else {
            tv_favourite_title.visibility = View.VISIBLE
            rv_favourite.visibility = View.VISIBLE
            tv_favourite_title.setBackgroundResource(provider!!.titleBackgroundId)
        }
        // update UI
        val adapter = ServiceAdapter(requireActivity(), favouriteList, true, this)
        rv_favourite.adapter = adapter
        adapter.notifyDataSetChanged()
        // These lists are the same objects, so notifying redraws rows whose fav flag changed.
        rv_free_services.adapter?.notifyDataSetChanged()
        rv_extra_services.adapter?.notifyDataSetChanged()
        rv_special_services.adapter?.notifyDataSetChanged()
        rv_covid_services.adapter?.notifyDataSetChanged()
        logInfo("updateFavorite ${favourite.size}")
    }

    private fun openContactPicker() {
        // The picker opens 450 ms after the call.
        Handler().postDelayed({
            // Below API 23 permissions are granted at install, so the runtime check is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                    // pick contact request
                    requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 2300)
                    return@postDelayed
                }
            }
            // Picking from the phone data URI returns a row that has the NUMBER column read by
            // readContactNumber.
            val picker = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
            // If no activity can handle the pick intent, the exception is caught and a toast is
            // shown.
            try {
                startActivityForResult(picker, 2300)
            } catch(e: Exception) {
                showToastResource(R.string.cannot_get_contact)
            }
        }, 450L)
    }

    // logging is switched off on this screen
    override fun logInfo(s: String) {
    }

    /**
     * Toggles the service code in FavouriteStore; a service with a null code is ignored.
     */
    override fun onAction(service: Service) {
        val code = service.code
        if (code is String) {
            val action = if (favUtil.contains(code)) {
                favUtil.remove(code)
                "remove"
            } else {
                favUtil.add(code)
                "add"
            }
            // service.name must be non-null here, or the !! throws.
            sendAnalyticsEvent("Fav Service", action, service.name!!)
            // Rebuilds the favourite list at once so the change shows without waiting for
            // onResume.
            refreshServiceLists()
        }
    }

    fun sendAnalyticsEvent(category: String, action: String, label: String, value: Long = 0L) {
        // Does nothing when analytics is still null, which is the case before onCreateView runs
        // initAnalytics.
        analytics?.sendEvent(category, action, label, value)
    }

    override fun onDestroyView() {
        // Drops a pending delayed refresh, which would otherwise call requireView after the view
        // is gone and throw.
        refreshHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        logInfo("onRequestPermissionsResult $requestCode")
        // Reloads callService before either branch reads it.
        loadCallService()
        when (requestCode) {
            // pick contact request
            2300 -> {
                // Name and code are read only for logging.
                val name = callService?.name
                val ac = callService?.code
                if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Reopening the picker now passes its permission check and starts the contact
                    // picker.
                    openContactPicker()
                } else {
                    showToastResource(R.string.cannot_get_contact)
                    logInfo("PICK_CONTACT_REQUEST permission failed: $name => $ac")
                }
            }
            // call in app request
            8888 -> {
                val name = callService?.name
                // Expects the dial string saved before dialCallService asked for permission.
                val ac = callService?.call!!
                if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Calls CallLauncher directly instead of dialCallService, so a second failure
                    // shows a toast rather than asking for permission again.
                    val res = CallLauncher(requireActivity(), ac, provider?.name).callNumber()
                    logInfo("CALL_IN_APP_REQUEST $name $ac: $res")
                    if (!res) {
                        showToast("CALL_IN_APP_REQUEST wrong: $name => $ac")
                    }
                } else {
                    showToastResource(R.string.sorry_no_permission)
                    logInfo("CALL_IN_APP_REQUEST permission failed: $name => $ac")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        firebaseAnalytics?.setCurrentScreen(requireActivity(), "$provider service")
        // Favourites are rebuilt 100 ms after every resume, which picks up changes made while the
        // screen was hidden.
        refreshHandler.postDelayed({ refreshServiceLists() }, 100L)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the provider name is put in the bundle; callService comes back through preferences.
        outState.putString("ARG_PROVIDER", provider?.name)
        if (callService !== null) {
            logInfo("onSaveInstanceState service saved $callService")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so the lateinit lists already exist; the favourite adapter
        // starts with the empty list and is replaced by the first refresh.
        activity?.let {
            FontApplier(it).applyFont(view)
            // favourite
            rv_favourite.layoutManager = LinearLayoutManager(it)
            rv_favourite.adapter = ServiceAdapter(it, favouriteList, true, this)
            // regular
            rv_free_services.layoutManager = LinearLayoutManager(it)
            rv_free_services.adapter = ServiceAdapter(it, freeList, false, this)
            // extra
            rv_extra_services.layoutManager = LinearLayoutManager(it)
            rv_extra_services.adapter = ServiceAdapter(it, extraList, false, this)
            // special
            rv_special_services.layoutManager = LinearLayoutManager(activity)
            rv_special_services.adapter = ServiceAdapter(it, specialList, false, this)
            // covid
            rv_covid_services.layoutManager = LinearLayoutManager(activity)
            rv_covid_services.adapter = ServiceAdapter(it, covidList, false, this)
        }
        rv_favourite.isNestedScrollingEnabled = false
        rv_extra_services.isNestedScrollingEnabled = false
        rv_free_services.isNestedScrollingEnabled = false
        rv_special_services.isNestedScrollingEnabled = false
        rv_covid_services.isNestedScrollingEnabled = false
        tv_check_update.movementMethod = LinkMovementMethod.getInstance()
        tv_check_update.visibility = View.GONE
        // Free and covid titles are always shown with the provider background, even when their
        // lists are empty.
        tv_free_title.setBackgroundResource(provider!!.titleBackgroundId)
        tv_covid_title.setBackgroundResource(provider!!.titleBackgroundId)
        // hide irrelevant elements
        if (extraList.isEmpty()) {
            tv_extra_title.visibility = View.GONE
        } else {
            tv_extra_title.setBackgroundResource(provider!!.titleBackgroundId)
        }
        if (specialList.isEmpty()) {
            tv_special_title.visibility = View.GONE
        } else {
            tv_special_title.setBackgroundResource(provider!!.titleBackgroundId)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // On recreation callService is restored from preferences; pv and ac are only logged.
        if (savedInstanceState != null) {
            val pv = savedInstanceState.getString("ARG_PROVIDER")
            val ac = savedInstanceState.getString("ARG_SERVICE_STATEcode")
            loadCallService()
            logInfo("onActivityCreated provider:$pv code:$ac service:$callService")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logInfo("onActivityResult req:$requestCode res:$resultCode data:$data")
        // Reloads first, since this callback can reach a fragment recreated while the other
        // activity was open.
        loadCallService()
        when (requestCode) {
            // phone number request
            1118 -> {
                // Without a stored service no dial string can be built, so the result is dropped.
                if (callService === null) {
                    logInfo("PHONE_NUMBER_REQUEST lost callService")
                    return
                }
                when (resultCode) {
                    // user chose to pick a contact
                    11 -> openContactPicker()
                    // user typed a number
                    18 -> {
                        // The typed number arrives in the result intent's action string.
                        val name = callService?.name
                        when (name) {
                            "validity_transfer" -> showValidityDaysDialog(data!!.action)
                            "balance_transfer" -> showTransferAmountDialog(data!!.action)
                            else -> {
                                // Code, typed number, '#': code "C" and number "N" give "CN#".
                                val ac = "${callService?.code}${data!!.action}#"
                                callService?.call = ac
                                saveCallService()
                                CallConfirmDialog(requireActivity(), callService!!) {
                                    val didCall = dialCallService()
                                    logInfo("TYPE_NUMBER_RESULT_CODE $ac: $didCall")
                                }.runIfNotAsked()
                            }
                        }
                    }
                }
            }
            // Thai ID request
            1119 -> {
                logInfo("THAI_ID_REQUEST $resultCode: $data")
                // Only result code 7841 continues; the entered ID comes in data.action and is
                // joined as code + ID + '#'.
                if (resultCode == 7841) {
                    val ac = "${callService?.code}${data!!.action}#"
                    callService?.call = ac
                    saveCallService()
                    CallConfirmDialog(requireActivity(), callService!!) {
                        val didCall = dialCallService()
                        logInfo("THAI_CARD_RESULT_CODE $ac: $didCall")
                    }.runIfNotAsked()
                }
            }
            // pick contact request
            2300 -> {
                // A missing intent or a result other than RESULT_OK ends the flow without a
                // message.
                if (data === null) {
                    logInfo("PICK_CONTACT_REQUEST is null")
                    return
                } else if (resultCode != Activity.RESULT_OK) {
                    logInfo("PICK_CONTACT_REQUEST is not ok")
                    return
                }
                // readContactNumber shows its own toast for an unavailable contact or an invalid
                // number.
                val number = readContactNumber(data)
                if (number == null) {
                    logInfo("PICK_CONTACT_REQUEST is incorrect format")
                    return
                }
                val name = callService?.name
                // Uses the same routing as a typed number: the two transfer services go on to
                // their dialogs, and any other service dials code + number + '#'.
                when (name) {
                    "validity_transfer" -> showValidityDaysDialog(number)
                    "balance_transfer" -> showTransferAmountDialog(number)
                    else -> {
                        val ac = "${callService?.code}$number#"
                        callService?.call = ac
                        saveCallService()
                        CallConfirmDialog(requireActivity(), callService!!) {
                            val didCall = dialCallService()
                            logInfo("PICK_CONTACT_REQUEST $name $ac: $didCall")
                        }.runIfNotAsked()
                    }
                }
            }
            else -> {
                // Unknown request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnServiceListener, or attaching throws a RuntimeException.
        if (context is OnServiceListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnServiceListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // ARG_PROVIDER must be present, as newInstance sets it, or the !! throws.
        provider = Provider(requireArguments().getString("ARG_PROVIDER")!!)
        favUtil = FavouriteStore(requireActivity(), provider!!.name, 1811)
        // The lists and analytics are prepared before inflation so onViewCreated can bind adapters
        // to them.
        loadServiceLists()
        initAnalytics()
        return inflater.inflate(R.layout.service_fragment, container, false)
    }

    override fun onServiceLongClick(parent: View, item: Service): Boolean {
        // callIn is true when the code is null, contains '#', or equals "*137".
        val callIn = item.code === null || item.code!!.contains('#') || item.code == "*137"
        // Passes the current favourite state, false when the code is null, so the card can show
        // add or remove.
        val card = ServiceCard(parent, provider?.name, item, callIn, item.code?.let { favUtil.contains(it) } == true, this)
        card.render()
        // Returning true consumes the long click.
        return true
    }

    override fun onServiceClick(item: Service) {
        // callService is the same Service object held by the list, so setting call here also
        // changes the listed item.
        callService = item.also {
            it.call = it.code
        }
        // Saved before any dialog or activity starts, since each later step reloads it from
        // preferences.
        saveCallService()
        var category = "Free Service"
        val action = item.name!!
        // Extra services are logged as "Charge Service" and every other service as "Free Service".
        if (item.extra) {
            category = "Charge Service"
        }
        logServiceEvent(category, action)
        firebaseAnalytics?.logViewItem("${provider?.name} ${item.name}",
                "${provider?.name} ${item.display}", provider!!.name)
        // Services whose names need a number use NumberActivity (1118), ID registrations use
        // ThaiCardActivity (1119), some go to the contacts picker or a choice dialog, and all
        // others are confirmed and dialled with the code as it is.
        when (item.name) {
            "balance_transfer" -> {
                val picker = Intent(activity, NumberActivity::class.java)
                picker.putExtra("title", item.display)
                startActivityForResult(picker, 1118)
            }
            "chk_destination_number" -> if (provider?.name == "dtac") {
                openContactPicker()
            } else {
                val picker = Intent(activity, NumberActivity::class.java)
                picker.putExtra("title", item.display)
                startActivityForResult(picker, 1118)
            }
            "validity_transfer" -> {
                val picker = Intent(activity, NumberActivity::class.java)
                picker.putExtra("title", item.display)
                startActivityForResult(picker, 1118)
            }
            "chk_any_number" -> {
                val picker = Intent(activity, NumberActivity::class.java)
                picker.putExtra("title", item.display)
                startActivityForResult(picker, 1118)
            }
            "register_10gb" -> {
                val picker = Intent(activity, ThaiCardActivity::class.java)
                picker.putExtra("title", item.display)
                startActivityForResult(picker, 1119)
            }
            "register_freecall_100min" -> {
                val picker = Intent(activity, ThaiCardActivity::class.java)
                picker.putExtra("title", item.display)
                startActivityForResult(picker, 1119)
            }
            "call_lending_service" -> showBorrowingAmountDialog()
            "callback" -> openContactPicker()
            "day_giveaway" -> showExtensionDaysDialog()
            "reward_validity" -> showRewardDialog()
            else -> CallConfirmDialog(requireActivity(), callService!!) {
                val didCall = dialCallService()
                logInfo("onItemClick $didCall: $item")
            }.runIfNotAsked()
        }
    }

    fun initAnalytics() {
        // The host application must be MyApplication, or the casts throw.
        analytics = (requireActivity().application as MyApplication).getAnalytics()
        firebaseAnalytics = WrapperFirebaseAnalytics.getInstance(requireActivity().application as MyApplication)
    }

    companion object {
        fun newInstance(provider: String): ServiceListFragment {
            val args = Bundle()
            // The provider key stored here is read in onCreateView and selects the JSON resource
            // and the favourite store.
            args.putString("ARG_PROVIDER", provider)
            val fragment = ServiceListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
