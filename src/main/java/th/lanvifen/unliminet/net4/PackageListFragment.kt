/*
 * Shows one tab of a provider's packages as three stacked lists: favourites, a main list and a
 * social list. onCreateView reads the provider and day from the arguments set by newInstance,
 * creates the favourite store and fills the three lists; onViewCreated then wraps each list in an
 * adapter and hides empty sections. The day picks the loader: 0 loads boosters, 36912 loads month
 * packages, and any other value loads packages whose days field equals it. A local broadcast
 * receiver, registered in onAttach and unregistered in onDestroy, rebuilds the favourites or
 * clears new-package markers. Tapping an item logs analytics and opens DetailActivity.
 */
package th.lanvifen.unliminet.net4

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import th.lanvifen.unliminet.gms.WrapperAnalytics
import th.lanvifen.unliminet.gms.WrapperFirebaseAnalytics
import th.lanvifen.unliminet.net4.favourite.FavouriteStore
import th.lanvifen.unliminet.net4.favourite.FontApplier
import th.lanvifen.unliminet.net4.model.PackageList
import th.lanvifen.unliminet.net4.model.PackageObject
import th.lanvifen.unliminet.net4.model.Provider

class PackageListFragment : BasedListFragment(),
    PackageAdapter.OnPackageClickListener {

    companion object {
        /**
         * The "provider" and "day" argument keys are read back in onCreateView and
         * refreshFavorites, so they must stay in step with those methods.
         */
        fun newInstance(provider: String, day: Int): PackageListFragment {
            val frag = PackageListFragment()
            val args = Bundle().apply {
                putString("provider", provider)
                putInt("day", day)
            }
            frag.arguments = args
            return frag
        }
    }

    /**
     * Stays null until onCreateView finds a provider name in the arguments; most uses dereference
     * it with !!, so they depend on that having happened.
     */
    private var provider: Provider? = null
    private var day = 0
    private var analytics: WrapperAnalytics? = null
    private lateinit var mFirebaseAnalytics: WrapperFirebaseAnalytics
    /**
     * 0 is a normal day tab, 1 is the booster tab (day 0) and 2 is the months tab (day 36912); it
     * selects the main title in onViewCreated and the screen name in setupAnalytics.
     */
    private var tabType = 0
    /**
     * These lists are lateinit and assigned only by the three loaders, so onViewCreated works only
     * after onCreateView has run a loader.
     */
    private lateinit var favouriteList: List<PackageObject>
    private lateinit var internetList: List<PackageObject>
    private lateinit var socialList: List<PackageObject>
    private lateinit var favUtil: FavouriteStore
    private lateinit var favouriteAdapter: PackageAdapter
    private lateinit var internetAdapter: PackageAdapter
    private lateinit var socialAdapter: PackageAdapter
    /**
     * Dispatches on the same two action strings that onAttach puts in the receiver's filter.
     */
    private val favoriteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "favoriteChanged") {
                refreshFavorites()
            } else if (intent.action == "CLEAR_NEW_PACKAGES_ICON") {
                clearNewPackages()
            }
        }
    }

    /**
     * Clears the new-package markers, then finishes and relaunches the host activity with its own
     * intent, with the action switched to "restartSettingIntent", once for all the tabs.
     */
    private fun clearNewPackages() {
        // The provider is set only by onCreateView, and requireContext would throw once the
        // fragment is detached, so both are checked first.
        if (provider != null && context != null) {
            PackageList.INSTANCE.clearNewPackages(provider!!, requireContext())
            val activity = activity
            if (activity != null && !activity.isFinishing) {
                activity.finish()
                // The activity's own intent object is changed in place and then passed to
                // startActivity.
                val intent = activity.intent
                intent.action = "restartSettingIntent"
                startActivity(intent)
            }
        }
    }

    /**
     * Sends the provider name as the label and 0 as the value, so the provider must already be
     * set.
     */
    private fun logProductEvent(category: String, product: String) {
        sendAnalyticsEvent(category, product, provider!!.name, 0L)
    }

    /**
     * Keeps only packages of type "booster"; each one goes into the main list, and also into
     * favourites when its code is stored. For example, A (booster, favourite), B (internet) and C
     * (booster) give favourites [A], main [A, C] and social empty.
     */
    private fun loadBoosterPackages() {
        val packages = PackageList.INSTANCE.getPackageList()
        val internets = ArrayList<PackageObject>()
        val favourites = ArrayList<PackageObject>()
        for (pck in packages) {
            if (pck.type != "booster") {
                continue
            }
            if (favUtil.contains(pck.code)) {
                favourites.add(pck)
            }
            internets.add(pck)
        }
        favouriteList = favourites.toList()
        internetList = internets.toList()
        // toList takes a copy, so clearing the buffer leaves internetList intact, and the social
        // list ends up empty, which makes onViewCreated hide that section.
        internets.clear()
        socialList = internets.toList()
    }

    /**
     * Works like loadBoosterPackages but keeps type "months"; the social list is again always
     * empty.
     */
    private fun loadMonthPackages() {
        val packages = PackageList.INSTANCE.getPackageList()
        val internets = ArrayList<PackageObject>()
        val favourites = ArrayList<PackageObject>()
        for (pck in packages) {
            if (pck.type != "months") {
                continue
            }
            if (favUtil.contains(pck.code)) {
                favourites.add(pck)
            }
            internets.add(pck)
        }
        favouriteList = favourites.toList()
        internetList = internets.toList()
        internets.clear()
        socialList = internets.toList()
    }

    /**
     * Filters by days first, then makes three passes over that subset. For day 7, X (7, internet,
     * favourite), Y (7, youtube) and Z (30, internet) give favourites [X], main [X] and social
     * [Y].
     */
    private fun loadPackagesByDay(day: Int) {
        val common = PackageList.INSTANCE.getPackageList()
        val packages = ArrayList<PackageObject>()
        for (pck in common) {
            if (pck.days == day) {
                packages.add(pck)
            }
        }
        val objects = ArrayList<PackageObject>()

        // Get favourites
        for (pck in packages) {
            // Favourites come only from these four types, so a package of any other type with
            // matching days ends up in none of the three lists.
            if (pck.type != "internet" && pck.type != "social" && pck.type != "freefire" && pck.type != "youtube") {
                continue
            }
            if (favUtil.contains(pck.code)) {
                objects.add(pck)
            }
        }
        favouriteList = objects.toList()
        // One buffer is reused for all three passes; each list is copied with toList before the
        // clear, so the assigned lists keep their contents.
        objects.clear()
        // Get Internets
        for (pck in packages) {
            if (pck.type == "internet") {
                objects.add(pck)
            }
        }
        internetList = objects.toList()
        objects.clear()
        // Get Social
        for (pck in packages) {
            if (pck.type == "social" || pck.type == "freefire" || pck.type == "youtube") {
                objects.add(pck)
            }
        }
        socialList = objects.toList()
    }

    /**
     * Reloads the favourite codes from storage and rebuilds all three lists with the same day
     * dispatch as onCreateView. Without a view it stops there; the next view is built from them.
     */
    private fun refreshFavorites() {
        // Reloaded before the lists are rebuilt, so the contains checks in the loaders see the new
        // favourite state.
        favUtil.load()
        val day = requireArguments().getInt("day")
        if (day == 0) {
            loadBoosterPackages()
        } else if (day == 36912) {
            loadMonthPackages()
        } else {
            loadPackagesByDay(day)
        }
        val view = view ?: return
        if (favouriteList.isEmpty()) {
            view.findViewById<TextView>(R.id.tv_favourite_title).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.rv_favourite).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tv_favourite_title).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(R.id.rv_favourite).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_favourite_title)
                .setBackgroundResource(provider!!.titleBackgroundId)
        }
        // Favourites get a new adapter over the new list, while the other two adapters keep the
        // ones built in onViewCreated and are only notified.
        favouriteAdapter = PackageAdapter(
            requireActivity(),
            favouriteList,
            favouriteList,
            provider!!.name,
            this
        )
        view.findViewById<RecyclerView>(R.id.rv_favourite).adapter = favouriteAdapter
        favouriteAdapter.notifyDataSetChanged()
        internetAdapter.notifyDataSetChanged()
        socialAdapter.notifyDataSetChanged()
        logInfo("updateFavorite " + favouriteList.size)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The receiver is unregistered here rather than in onDestroyView, so broadcasts can still
     * arrive while no view exists; refreshFavorites handles that case.
     */
    override fun onDestroy() {
        super.onDestroy()
        val broadcastManager = LocalBroadcastManager.getInstance(
            requireActivity()
        )
        broadcastManager.unregisterReceiver(favoriteReceiver)
    }

    override fun onResume() {
        super.onResume()
        // mFirebaseAnalytics is lateinit and is set only by setupAnalytics, called from
        // onCreateView, which must have run before this.
        mFirebaseAnalytics.setCurrentScreen(
            requireActivity(),
            provider.toString() + " " + day
        )
    }

    /**
     * Left empty, so the logInfo call in refreshFavorites produces no output.
     */
    override fun logInfo(s: String) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FontApplier(requireActivity()).applyFont(view)
        view.findViewById<RecyclerView>(R.id.rv_favourite).layoutManager =
            LinearLayoutManager(activity)
        // Each adapter receives its own list, plus favouriteList and this fragment as the click
        // listener.
        favouriteAdapter = PackageAdapter(
            requireActivity(),
            favouriteList,
            favouriteList,
            provider!!.name,
            this
        )
        view.findViewById<RecyclerView>(R.id.rv_favourite).adapter = favouriteAdapter
        view.findViewById<RecyclerView>(R.id.rv_favourite).isNestedScrollingEnabled =
            false
        view.findViewById<RecyclerView>(R.id.rv_internet).layoutManager =
            LinearLayoutManager(activity)
        internetAdapter = PackageAdapter(
            requireActivity(),
            internetList,
            favouriteList,
            provider!!.name,
            this
        )
        view.findViewById<RecyclerView>(R.id.rv_internet).adapter = internetAdapter
        view.findViewById<RecyclerView>(R.id.rv_internet).isNestedScrollingEnabled =
            false
        view.findViewById<RecyclerView>(R.id.rv_social).layoutManager =
            LinearLayoutManager(activity)
        socialAdapter = PackageAdapter(
            requireActivity(),
            socialList,
            favouriteList,
            provider!!.name,
            this
        )
        view.findViewById<RecyclerView>(R.id.rv_social).adapter = socialAdapter
        view.findViewById<RecyclerView>(R.id.rv_social).isNestedScrollingEnabled = false
        // A non-empty favourite section only gets its title background here; its visibility is
        // left as the layout sets it.
        if (favouriteList.isEmpty()) {
            view.findViewById<TextView>(R.id.tv_favourite_title).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.rv_favourite).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.tv_favourite_title)
                .setBackgroundResource(provider!!.titleBackgroundId)
        }
        // tabType 0 keeps the layout's own title text. In the months tab, provider "dtac" gets
        // months_dtac, "true" gets months_true, and any other provider gets the internet string.
        if (tabType == 1) {
            view.findViewById<TextView>(R.id.tv_internet_title).text =
                requireActivity().getString(R.string.internet_booster)
        } else if (tabType == 2) {
            var title = R.string.internet
            if (provider != null) {
                if (provider!!.name == "dtac") {
                    title = R.string.months_dtac
                } else if (provider!!.name == "true") {
                    title = R.string.months_true
                }
            }
            view.findViewById<TextView>(R.id.tv_internet_title).text =
                requireActivity().getString(title)
        }
        view.findViewById<View>(R.id.tv_internet_title)
            .setBackgroundResource(provider!!.titleBackgroundId)
        // Booster and months tabs always hide this section, because their loaders leave socialList
        // empty.
        if (socialList.isEmpty()) {
            view.findViewById<TextView>(R.id.tv_social_title).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.rv_social).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tv_social_title)
                .setBackgroundResource(provider!!.titleBackgroundId)
        }
    }

    /**
     * analytics stays null until setupAnalytics runs, and events sent before then are skipped.
     */
    fun sendAnalyticsEvent(category: String, action: String, label: String, value: Long) {
        analytics?.sendEvent(category, action, label, value)
    }

    /**
     * Reads tabType, so it must run after onCreateView sets it; the months tab is named with its
     * raw day, giving "Package Screen 36912".
     */
    fun setupAnalytics() {
        // The cast throws if the application object is not a MyApplication.
        val application = requireActivity().application as MyApplication
        analytics = application.getAnalytics()
        if (tabType == 1) {
            analytics?.setScreenName("Package Screen booster")
        } else {
            analytics?.setScreenName("Package Screen " + requireArguments().getInt("day"))
        }
        analytics?.sendScreen()
        mFirebaseAnalytics = WrapperFirebaseAnalytics.getInstance(application)
    }

    override fun onItemClick(pck: PackageObject, note: String) {
        val code = pck.code
        logProductEvent("Product", code)
        if (note != null) {
            // A social package reports its social field, or "social" when that field is null; any
            // other package reports its type, for example "internet".
            var type = "social"
            if (pck.type == "social") {
                val social = pck.social
                if (social != null) {
                    type = social
                }
            } else {
                type = pck.type
            }
            mFirebaseAnalytics.logViewItem(
                code,
                note,
                type
            )
        }
        // DetailActivity receives the package code under "item" and the click note under "title".
        val intent = Intent(activity, DetailActivity::class.java)
        intent.putExtra("item", code)
        intent.putExtra("title", note)
        startActivity(intent)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Both actions go in one filter, matching the checks in favoriteReceiver.
        val filter = IntentFilter("favoriteChanged")
        filter.addAction("CLEAR_NEW_PACKAGES_ICON")
        val broadcastManager = LocalBroadcastManager.getInstance(
            activity
        )
        broadcastManager.registerReceiver(favoriteReceiver, filter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.day_fragment, container, false)
        // Without a provider name nothing is loaded and analytics is not set up.
        val providerName = requireArguments().getString("provider")
        if (providerName != null) {
            provider = Provider(providerName)
            day = requireArguments().getInt("day")
            // Init package list.
            this.favUtil = FavouriteStore(
                requireActivity(), provider!!.name, day
            )
            // tabType is set before setupAnalytics, which uses it to choose the screen name.
            if (day == 0) {
                this.tabType = 1
                loadBoosterPackages()
            } else {
                if (day == 36912) {
                    this.tabType = 2
                    loadMonthPackages()
                } else {
                    loadPackagesByDay(day)
                }
            }
            setupAnalytics()
        }
        return view
    }
}
