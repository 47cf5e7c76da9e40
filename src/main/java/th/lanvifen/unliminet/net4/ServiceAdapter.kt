/*
 * Shows Service entries as service_item cards in a RecyclerView, in Thai or English. The language
 * is read once in init from the "lang" preference, falling back to the device language. Each bind
 * copies the matching name, code and remark into the Service's display, code and remark fields, so
 * the list objects themselves are modified. Taps and long-presses are passed on to
 * ServiceListener.
 */
package th.lanvifen.unliminet.net4

import android.app.Activity
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import th.lanvifen.unliminet.net4.favourite.FontApplier
import th.lanvifen.unliminet.net4.model.Service
import java.util.Locale

class ServiceAdapter(private val activity: Activity,
                     private val services: List<Service>,
                     private val showFavorites: Boolean,
                     private val listener: ServiceListener) : RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder>() {
    private val fontHelper: FontApplier
    /**
     * Starts as true and stays true if the stored lang is null; any value starting with "th", such
     * as "th" or "th-TH", counts as Thai.
     */
    private var isThai: Boolean = true

    init {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val lang = prefs.getString("lang", Locale.getDefault().language)
        if (lang != null) {
            this.isThai = lang.startsWith("th")
        }
        this.fontHelper = FontApplier(activity)
    }

    /**
     * Each bind writes the chosen language into display, code and remark on the shared Service
     * object before showing display and code.
     */
    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        val service = services[position]
        if (this.isThai) {
            service.display = service.nameTh
            service.code = service.codeTh
            service.remark = service.remarkTh
        } else {
            service.display = service.nameEn
            service.code = service.codeEn
            service.remark = service.remarkEn
        }

        holder.titleText.setText(service.display)

        holder.subtitleText.setText(service.code)

        var iconRes = android.R.drawable.ic_menu_call
        // With showFavorites, every row gets the star whatever fav says; otherwise fav wins over
        // inapp, and the call icon is the default.
        if (showFavorites || service.fav) {
            iconRes = R.drawable.ic_star_yellow_32dp
        } else if (service.inapp) {
            iconRes = android.R.drawable.ic_menu_agenda
        }

        holder.icon.setImageResource(iconRes)

        // Odd positions get list_item_background and even ones white; the cast requires
        // service_item's root to be a CardView.
        if (position % 2 == 1) {
            (holder.itemView as CardView).setCardBackgroundColor(activity.resources.getColor(R.color.list_item_background))
        } else {
            (holder.itemView as CardView).setCardBackgroundColor(activity.resources.getColor(android.R.color.white))
        }

        holder.itemView.setOnClickListener { listener.onServiceClick(service) }
        // The Boolean returned by the listener tells the view whether the long click was consumed.
        holder.itemView.setOnLongClickListener { listener.onServiceLongClick(holder.itemView, service) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val view = activity.layoutInflater.inflate(R.layout.service_item, parent, false)
        fontHelper.applyFont(view)
        return ServiceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return services.size
    }

    interface ServiceListener {
        fun onServiceLongClick(view: View, service: Service): Boolean
        fun onServiceClick(service: Service)
    }

    class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView
        var titleText: TextView
        var subtitleText: TextView

        init {
            icon = itemView.findViewById(R.id.right_icon)
            titleText = itemView.findViewById(R.id.text1)
            subtitleText = itemView.findViewById(R.id.text2)
        }
    }
}
