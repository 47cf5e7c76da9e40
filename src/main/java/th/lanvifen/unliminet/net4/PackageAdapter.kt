/*
 * Binds PackageObject entries into social_item cards for a RecyclerView. Each row's main text is
 * built from the package type, data, speed, days and price, and the row gets a leading icon and a
 * trailing badge. The constructor measures the screen once and copies the codes of favPackages
 * into favCodes, so later changes to that list are not seen. onCreateViewHolder inflates a card
 * and applies the font helper, and onBindViewHolder fills it, alternating background colours by
 * position. Clicks go to OnPackageClickListener with the package and the row text as it was bound.
 */
package th.lanvifen.unliminet.net4

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import th.lanvifen.unliminet.net4.favourite.FontApplier
import th.lanvifen.unliminet.net4.model.PackageObject

class PackageAdapter(
        private val activity: Activity,
        private val packages: List<PackageObject>,
        private val favPackages: List<PackageObject>,
        private val provider: String,
        private val listener: OnPackageClickListener) : RecyclerView.Adapter<PackageAdapter.PackageViewHolder>() {
    private var isFavorite: Boolean = false
    /**
     * True when the display is at most 360 dp wide; set once in init and only used to shrink
     * booster and months text.
     */
    private val isSmallScreen: Boolean
    private val fontHelper: FontApplier
    /**
     * Codes taken from favPackages, matched against each bound package's code to decide whether it
     * shows the star.
     */
    private val favCodes: List<String>

    /**
     * Any value other than the four listed keys falls back to ic_whatsapp.
     */
    private fun getSocialIconRes(social: String): Int {
        var iconRes = R.drawable.ic_whatsapp
        when (social) {
            "flw" -> iconRes = R.drawable.ic_flw
            "line" -> iconRes = R.drawable.ic_line_v32dp
            "facebook" -> iconRes = R.drawable.ic_facebook_v32dp
            "trueid" -> iconRes = R.drawable.ic_trueid
        }
        return iconRes
    }

    /**
     * The type picks the icon and colour: social, freefire and youtube get a fixed icon with
     * colorPrimary text, and every other type gets red_violet text with either the 5G icon or no
     * icon.
     */
    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        val packageObject = packages[position]
        val packageType = packageObject.type
        var packagePrice = packageObject.price
        var packageData = packageObject.data
        if (packageType == "social") {
            packageData = activity.getString(R.string.unlimited)
            // The !! throws if a social package has a null social value.
            val iconRes = getSocialIconRes(packageObject.social!!)
            holder.socialIcon.setImageResource(iconRes)
            holder.primaryText.setTextColor(activity.resources.getColor(R.color.colorPrimary))
        } else if (packageType == "freefire") {
            holder.socialIcon.setImageResource(R.drawable.ic_garena)
            holder.primaryText.setTextColor(activity.resources.getColor(R.color.colorPrimary))
        } else if (packageType == "youtube") {
            print("youtube")
            holder.socialIcon.setImageResource(R.drawable.ic_youtube)
            holder.primaryText.setTextColor(activity.resources.getColor(R.color.colorPrimary))
        } else {
            // An unlimited data value is rewritten from the speed: a speed equal to the maximum
            // string stays unlimited, otherwise the net string and the speed are joined, e.g.
            // speed "4Mbps" becomes net + " 4Mbps".
            if (packageData == activity.getString(R.string.unlimited)) {
                val speedDisplay = packageObject.speed
                packageData = if (speedDisplay == activity.getString(R.string.maximum)) {
                    activity.getString(R.string.unlimited)
                } else {
                    activity.getString(R.string.net) + " " + speedDisplay
                }
            }
            // For provider "my", months packages show the raw speed and replace the text from the
            // previous step.
            if (provider == "my" && packageType == "months") {
                packageData = packageObject.speed
            }
            val isOnly5g = packageObject.only5g
            // only5g is nullable, and null counts as false; the drawable is cleared in the else
            // branch because a recycled holder can still show an earlier row's icon.
            if (isOnly5g != null && isOnly5g) {
                holder.socialIcon.setImageResource(R.drawable.ic_ais5g)
            } else {
                holder.socialIcon.setImageDrawable(null)
            }
            holder.primaryText.setTextColor(activity.resources.getColor(R.color.red_violet))
        }
        // Booster and months rows use a plural string chosen by days, so days = 1 and days = 30
        // can pick different forms; the call flag picks the call variant, and the arguments are
        // data, days and price.
        if (packageType == "booster" || packageType == "months") {
            val days = packageObject.days
            val resId = if (packageObject.call) R.plurals.booster_call_price else R.plurals.booster_price
            val displayText = activity.resources.getQuantityString(resId, days, packageData, days, packagePrice)
            holder.primaryText.text = displayText
            // The size is only set on narrow screens; no other branch sets a text size.
            if (this.isSmallScreen) {
                holder.primaryText.textSize = 17f
            }
        } else {
            val resId = if (packageObject.call) R.string.package_call_price else R.string.package_price
            val displayText = activity.getString(resId, packageData, packagePrice)
            holder.primaryText.text = displayText
        }
        // oldsim2019 true shows a SIM-age notice, with a separate string for provider "dtac";
        // false or null shows the package code instead.
        val isOld = packageObject.oldsim2019
        if (isOld != null) {
            if (isOld) {
                val resId = if (provider == "dtac") R.string.for_dtac_before_1mar2019 else R.string.for_sim_before_1feb2019
                val displayText = activity.getString(resId)
                holder.secondaryText.text = displayText
            } else {
                holder.secondaryText.text = packageObject.code
            }
        } else {
            holder.secondaryText.text = packageObject.code
        }
        // Odd positions get list_item_background and even ones white, so rows alternate; the cast
        // requires social_item's root to be a CardView.
        if (position % 2 == 1) {
            (holder.itemView as CardView).setCardBackgroundColor(activity.resources.getColor(R.color.list_item_background))
        } else {
            (holder.itemView as CardView).setCardBackgroundColor(activity.resources.getColor(android.R.color.white))
        }
        // The note sent to the listener is the primary text read at click time, i.e. the formatted
        // string set above.
        holder.itemView.setOnClickListener {
            listener.onItemClick(packageObject, holder.primaryText.text.toString())
        }
        // When showing the favourites list itself, every item is a favourite
        val isFav = if (packages != favPackages) favCodes.contains(packageObject.code) else true
        this.isFavorite = isFav
        // Badge priority is favourite star, then arrival, then hot, then a generic info icon; hot
        // is nullable, so only an explicit true counts.
        if (isFav) {
            holder.moreIcon.setImageResource(R.drawable.ic_star_yellow_32dp)
        } else if (packageObject.arrival) {
            holder.moreIcon.setImageResource(R.drawable.ic_new_releases_32dp)
        } else if (packageObject.hot == true) {
            holder.moreIcon.setImageResource(R.drawable.ic_whatshot_32dp)
        } else {
            holder.moreIcon.setImageResource(android.R.drawable.ic_menu_info_details)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
        val view = activity.layoutInflater.inflate(R.layout.social_item, parent, false)
        // The font is applied once per inflated view, not on each bind.
        fontHelper.applyFont(view)
        return PackageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return packages.size
    }

    interface OnPackageClickListener {
        fun onItemClick(packageObject: PackageObject, note: String)
    }

    class PackageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val socialIcon: ImageView = itemView.findViewById(R.id.social)
        val moreIcon: ImageView = itemView.findViewById(R.id.imageViewMore)
        val primaryText: TextView = itemView.findViewById(R.id.text1)
        val secondaryText: TextView = itemView.findViewById(R.id.text2)
    }

    init {
        val metrics = activity.resources.displayMetrics
        // widthPixels divided by density gives the width in dp; e.g. 720 px at density 2.0 is 360
        // dp, which still counts as small.
        this.isSmallScreen = metrics.widthPixels / metrics.density <= 360f

        fontHelper = FontApplier(activity)
        favCodes = favPackages.map { it.code }
    }
}
