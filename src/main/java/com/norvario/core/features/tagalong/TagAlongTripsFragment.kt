package com.norvario.core.features.tagalong

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import kotlin.jvm.JvmStatic

/**
 * Lists trips saved as a serialized list in the app's files directory.
 */
class TagAlongTripsFragment : OCVFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    private var trips: MutableList<Trip> = ArrayList()
    override fun setLayoutID() {
        layoutID = R.layout.tag_along_view_trips
    }

    override fun onViewInflated() {

        //load in trips from object
        loadPreviousTrips()

        viewManager = LinearLayoutManager(context)
        // Must run after loadPreviousTrips, which replaces the trips reference. An adapter built
        // earlier would keep the old empty list.
        viewAdapter = TripsAdapter(trips, context)

        recyclerView = findViewById<RecyclerView>(R.id.rvViewTrips).apply {

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter

        }
    }

    /**
     * Clicks are not handled here.
     */
    override fun onClick(v: View?) {

    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {

            // Arguments travel in the bundle under "args", and the coordinator activity is set
            // directly on the fragment.
            var f = TagAlongTripsFragment()

            f.setCoordinatorAct(activity)

            var b = Bundle()
            b.putSerializable("args", args)

            f.arguments = b

            return f
        }
    }

    // Reads the saved trips list from the app's files directory
    private fun loadPreviousTrips() {
        val oldTripFile = context?.filesDir?.path + "/tagAlong.txt"
        // No trips have been saved yet
        if (!File(oldTripFile).exists()) return
        // The file holds one Java-serialized list. The cast is unchecked, so element types are
        // verified only when items are used. A file that cannot be read as such a list shows as
        // no trips.
        try {
            ObjectInputStream(FileInputStream(oldTripFile)).use { this.trips = it.readObject() as MutableList<Trip> }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
