/*
 * Shows a list of DroppedPin items in a RecyclerView, one card per pin with its coordinates, time,
 * battery level and a count-down pin number. onCreateViewHolder inflates the card layout and
 * caches its text views in ViewHolder, and onBindViewHolder reorders the shared pinsList in place
 * before filling those views from the entry at the given position.
 */
package com.norvario.core.features.tagalong

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import java.text.SimpleDateFormat
import java.util.Locale

class DroppedPinsAdapter(private val pinsList: MutableList<DroppedPin>) :
    RecyclerView.Adapter<DroppedPinsAdapter.ViewHolder>() {

    /**
     * Holds the card's text views so they are looked up once per card, not on every bind.
     */
    class ViewHolder(
        val itemView: View,
        val tvLatitude: TextView,
        val tvLongitude: TextView,
        val tvDate: TextView,
        val tvPinNum: TextView,
        val tvBattery: TextView
    ) : RecyclerView.ViewHolder(itemView)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val cardView = LayoutInflater.from(parent.context)
            .inflate(R.layout.tag_along_pin_item, parent, false) as CardView

        val tvLat = cardView.findViewById<TextView>(R.id.tvPinLatitude)
        val tvLong = cardView.findViewById<TextView>(R.id.tvPinLongitude)
        val tvDate = cardView.findViewById<TextView>(R.id.tvPinDate)
        val tvBattery = cardView.findViewById<TextView>(R.id.tvPinBattery)
        val tvPinNum = cardView.findViewById<TextView>(R.id.tvPinNum)

        /**
         * Arguments follow the constructor's order, with tvPinNum before tvBattery, the reverse of
         * the lookup order above.
         */
        return ViewHolder(
            cardView,
            tvLat,
            tvLong,
            tvDate,
            tvPinNum,
            tvBattery
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Formats like "03/07 14:05", month and day without the year.
        val df = SimpleDateFormat("MM/dd HH:mm", Locale.ENGLISH)

        //sort the list by date
        if(pinsList.size > 1) {
            // The list is sorted by date and then reversed in place on each bind, so the item read
            // at position comes from the reordered shared list.
            pinsList.sortBy { it.date }
        }
        //reverse the order
        pinsList.reverse()
        // Get element from your dataset at this position and
        // replace the contents of the view with that element
        holder.tvLatitude.text = "%.6f".format(pinsList[position].lat);
        // Both coordinates show six decimal places, so 0.0 appears as "0.000000".
        holder.tvLongitude.text = "%.6f".format(pinsList[position].long);
        holder.tvDate.text = df.format(pinsList[position].date)
        // A battery value of 62 shows as "62% Battery".
        holder.tvBattery.text = pinsList[position].batteryPercent.toString() + "% Battery"
        // Numbers count down from the top: with 5 pins, position 0 shows "5" and position 4 shows
        // "1".
        holder.tvPinNum.text = "${pinsList.size - position}"
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = pinsList.size
}
