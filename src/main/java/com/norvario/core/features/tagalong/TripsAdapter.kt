/*
 * Shows stored Trip records as a RecyclerView list and gives each row an options dialog for
 * viewing, sharing or deleting that trip. Binding fills a row's date, time and session ID and
 * attaches a click handler; the handler casts the context to CoordinatorActivity to open dialogs
 * and fragments. Viewing pushes a map fragment with the trip as an argument. Sharing sends a
 * plain-text message holding the session ID. Deleting removes the trip from the same list the
 * adapter renders and then rewrites the whole list to a file in the app's files directory.
 */
package com.norvario.core.features.tagalong

import android.content.Context
import android.content.Intent
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.utility.OCVArgs
import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * tripList is the list the rows are drawn from and is changed in place by deletions; row clicks
 * need context to be a CoordinatorActivity.
 */
class TripsAdapter(private var tripList: MutableList<Trip>, val context: Context?) :
        RecyclerView.Adapter<TripsAdapter.ViewHolder>() {

    class ViewHolder(val itemView: View, val clTripItem: ConstraintLayout, val tvDate: TextView,
                     val tvTime: TextView, val tvSessionID: TextView, val ivViewSession: ImageView) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * The cast requires the item layout's root view to be a CardView.
         */
        val parentView = LayoutInflater.from(parent.context).inflate(R.layout.tag_along_trip_item, parent, false) as CardView
        return ViewHolder(parentView, parentView.findViewById(R.id.clTripItem), parentView.findViewById(R.id.tvDate),
                parentView.findViewById(R.id.tvTime), parentView.findViewById(R.id.tvSessionID), parentView.findViewById(R.id.ivViewSession))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val trip = tripList[position]
        holder.tvDate.text = "Session Start Date: ${trip.date}"
        holder.tvTime.text = trip.time
        holder.tvSessionID.text = "Session ID: ${trip.sessionID}"
        holder.ivViewSession.setImageDrawable(context?.getDrawable(R.drawable.chevron_right))

        // The listener keeps the position from this bind, so it must be rebound whenever rows
        // shift.
        holder.clTripItem.setOnClickListener {
            val activity = context as CoordinatorActivity
            OCVDialog.createDialog(activity, OCVArgs("title", "Trip Options"),
                    DialogItem("Session View", {
                        activity.fragmentCoordinator.newFragment(TagAlongMapFragment.newInstance(OCVArgs(
                                Pair<String, Serializable>("title", "View Session"),
                                Pair<String, Serializable>("userView", UserView.PREVIOUS),
                                Pair<String, Serializable>("currTrip", trip)), activity))
                        OCVDialog.dismiss()
                    }),
                    DialogItem("Share Session", {
                        val lastDroppedPin = trip.pins[trip.pins.size - 1]
                        // Only the last pin's date is checked, and the conversion truncates: 7
                        // days 23 hours counts as 7 and can still be shared, while 8 full days
                        // counts as expired.
                        if (TimeUnit.DAYS.convert(Date().time - lastDroppedPin.date.time, TimeUnit.MILLISECONDS) <= 7) {
                            shareSessionId(activity, trip)
                        } else {
                            OCVDialog.createAlertDialog(activity, "This session has expired and cannot be shared.")
                        }
                        OCVDialog.dismiss()
                    }),
                    DialogItem("Delete Trip", {
                        // The trip is removed only in the confirmation callback, while the options
                        // dialog is dismissed immediately either way.
                        OCVDialog.createAlertDialog(activity, "Are you sure you want to delete this trip?") {
                            removeAt(position)
                        }
                        OCVDialog.dismiss()
                    })
            )
        }
    }

    override fun getItemCount(): Int = tripList.size

    private fun removeAt(position: Int) {
        tripList.removeAt(position)
        notifyItemRemoved(position)
        // Rebinding every row from the removed position onward replaces their click listeners, so
        // they hold their new, shifted positions.
        notifyItemRangeChanged(position, tripList.size)

        // Persists the remaining trips by overwriting tagAlong.txt with the whole list serialized
        // as one object.
        val tagAlongPath = "${context?.filesDir?.path}/tagAlong.txt"
        val file = File(tagAlongPath)
        val fos = FileOutputStream(file)
        val os = ObjectOutputStream(fos)
        os.writeObject(tripList)
        os.close()
    }

    private fun shareSessionId(context: CoordinatorActivity, trip: Trip) {
        val shareIntent = Intent()

        // The user will need to check if they have the app or download it from the share link
        val watermark = "\n\nYou can tag along with me from the " + context.resources.getString(R.string.app_name)
        val apiCoordinator = context.apiCoordinator
        val downloadMessage = "app by downloading it from here: \n" + "https://apps.share-host.example/share/" + apiCoordinator.appID
        val sessionID = "\n\nUse the Tag Along feature and input this id to tag along with me: \n" + trip.sessionID

        // The message text is "Tag Along with Me:" followed by the app-name line, the download
        // line and the session ID line.
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(
                Intent.EXTRA_TEXT, "Tag Along with Me: $watermark$downloadMessage$sessionID"
        )

        shareIntent.type = "text/plain"

        context.startActivity(shareIntent)
    }
}
