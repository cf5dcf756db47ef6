/*
 * Loads a feed of offender pins on a background thread and shows them in a two-page pager: a map
 * page and a list page built from the same pin data. onViewInflated reads the arguments and, on a
 * fresh creation only, finds the pager and calls build. build starts the parser thread, whose
 * callback returns to the UI thread, splits off the first pin as the county and calls bind to
 * attach the adapter. The user switches pages from an options menu item or, when no toolbar is
 * used, from a floating button. pins, county and subtypes are lateinit, so bind may run only after
 * build and a non-null parse result.
 */
package com.norvario.core.features.sex_offenders

import android.os.Bundle
import android.os.Parcelable
import android.os.Process
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.parsers.OffenderWatchParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class SexOffendersFragment : OCVFragment() {
    /**
     * Supplies the layout resource that the base class inflates.
     */
    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_frag
    }

    override fun onClick(v: View?) {
    }

    private lateinit var pager: ViewPager
    /**
     * Holds every parsed pin except the first, and is handed to both child pages.
     */
    lateinit var pins: Vector<OffenderWatchPin>
    /**
     * Holds the first element of the parsed feed, which is removed from pins; only the map page
     * receives it.
     */
    lateinit var county: OffenderWatchPin
    /**
     * Holds the "subtypes" argument; if it contains "list", the pager opens on the list page.
     */
    private lateinit var subtypes: ArrayList<String>
    var emptyDataTitle: TextView? = null
    var agencyID: String? = null
    /**
     * Kept unless a non-empty signupURL argument replaces it.
     */
    var signupURL: String = "https://www.icrimewatch.net/register"
    override fun onViewInflated() {
        emptyDataTitle = findViewById<TextView>(R.id.emptyDataTitle)
        // Shown as plain text at first; an empty feed later replaces it with rendered HTML.
        if (arguments["emptyDataTitle"] != null) {
            emptyDataTitle!!.text = arguments["emptyDataTitle"] as String
        }
        // An empty string counts as absent here, so agencyID stays null.
        if (arguments["agencyID"] != null && arguments["agencyID"] != "") {
            agencyID = arguments["agencyID"] as String
        }
        if (arguments["signupURL"] != null && arguments["signupURL"] != "") {
            signupURL = arguments["signupURL"].toString()
        }
        // On a state restore, loading is skipped and pager is left unassigned.
        if (savedInstanceState == null) {
            pager = findViewById<ViewPager>(R.id.map_pager)
            mAct.startLoading()
            build()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Any exception during inflation or item lookup is logged, and the menu is left without
        // the toggle listener.
        try {
            val color = TypedValue()
            // Tints the menu icons with the theme's foregroundColor attribute.
            mAct.theme.resolveAttribute(R.attr.foregroundColor, color, true)
            val colorInt = color.data
            val inflaterMaterial = MaterialMenuInflater.with(context).setDefaultColor(colorInt)
            inflaterMaterial.inflate(R.menu.menu_offender_watch_toggle, menu)
            val listener = MenuItem.OnMenuItemClickListener { item ->
                if (item.itemId == R.id.offender_watch_view_toggle) {
                    // Taps are ignored while the activity reports loading. The title names the
                    // page a tap switches to: on the map page (0) it reads "List", and on the list
                    // page it reads "Map".
                    if (!mAct.isLoading) {
                        if (pager.currentItem == 0) {
                            pager.currentItem = 1
                            menu.findItem(R.id.offender_watch_view_toggle).title = "Map"
                        } else {
                            pager.currentItem = 0
                            menu.findItem(R.id.offender_watch_view_toggle).title = "List"
                        }
                    }
                }
                // Returning false leaves the click unconsumed, so normal options-item handling
                // still runs.
                false
            }
            // Sets the starting title from the current page so a rebuilt menu matches the pager.
            if (pager.currentItem != 0) {
                menu.findItem(R.id.offender_watch_view_toggle).title = "Map"
            } else {
                menu.findItem(R.id.offender_watch_view_toggle).title = "List"
            }
            menu.findItem(R.id.offender_watch_view_toggle).setOnMenuItemClickListener(listener)
        } catch (e: Exception) {
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    fun build() {
        // Read on the calling thread before the worker starts, because bind needs it.
        subtypes = arguments["subtypes"] as ArrayList<String>
        val thread = Thread(Runnable {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            // The delegate gets either a vector of pins or null; null is treated as no data to
            // show.
            OffenderWatchParser.parse(object : ReturnDelegate<Vector<OffenderWatchPin>?> {
                override fun receive(returnValue: Vector<OffenderWatchPin>?) {
                    mAct.runOnUiThread {
                        if (returnValue != null) {
                            // Example: a five-pin result gives county = element 0 and leaves four
                            // pins for both pages.
                            pins = returnValue
                            county = pins.firstElement()
                            pins.removeAt(0)
                            bind()
                        } else {
                            mAct.stopLoading()
                            if (arguments["emptyDataTitle"] != null) {
                                // Render the HTML markup of the title for presentation.
                                emptyDataTitle!!.text = HtmlCompat.fromHtml(arguments["emptyDataTitle"] as String, 0)
                            }
                            findViewById<TextView>(R.id.emptyDataTitle).visibility = View.VISIBLE
                        }
                    }
                }

                override fun error(error: String) {
                    // On a parse error the fragment is removed first, then the loader stops and the
                    // message is shown.
                    mAct.fragmentCoordinator.popBackStack()
                    mAct.stopLoading()
                    mAct.displayToast(error)
                }
            }, arguments["feed"] as String)
        })
        thread.start()
        // The worker thread is also registered with the activity's network coordinator.
        mAct.networkCoordinator.addThread(thread)
    }

    fun bind() {
        // ViewPager treats limits below 1 as 1, so the neighbouring page is still kept alive.
        pager.offscreenPageLimit = 0
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun saveState(): Parcelable? {
                val bundle = super.saveState() as Bundle?
                if (bundle != null) {
                    // Don't keep the saved child fragment states, just null them out
                    bundle.putParcelableArray("states", null)
                }
                return bundle
            }

            // The map page also gets county, and the list page does not. Both read agencyID
            // straight from the arguments, not from the filtered field.
            override fun getItem(position: Int): Fragment {
                return if (position == 0) {
                    SexOffendersMapFragment.newInstance(OCVArgs(*arrayOf(Pair("pins", pins), Pair("subtype", subtypes), Pair("county", county), Pair("signupURL", signupURL),
                        Pair("agencyID", arguments["agencyID"]), Pair("toolbar", arguments["toolbar"]), Pair("formDetailID", arguments["formDetailID"]), Pair("formAutofillFieldId", arguments["formAutofillFieldId"])
                    )), mAct)
                } else {
                    SexOffendersListFragment.newInstance(OCVArgs(*arrayOf(Pair("pins", pins), Pair("subtype", subtypes), Pair("signupURL", signupURL),
                        Pair("agencyID", arguments["agencyID"]), Pair("toolbar", arguments["toolbar"]), Pair("formDetailID", arguments["formDetailID"]), Pair("formAutofillFieldId", arguments["formAutofillFieldId"])
                    )), mAct)
                }
            }

            // Titles for positions 0 and 1; any other position has no title.
            override fun getPageTitle(position: Int): CharSequence? {
                when (position) {
                    0 -> return "Map"
                    1 -> return "List"
                }
                return null
            }

            override fun getCount(): Int {
                return 2
            }
        }
        // Without the "list" flag, the map page is shown first.
        pager.currentItem = if (subtypes.contains("list")) 1 else 0
        // With a toolbar, the options menu toggles the pages and the floating button stays hidden.
        if (usesToolbar) {
            findViewById<View>(R.id.offenderwatch_fab_frame).visibility = View.GONE
        } else {
            val frame = findViewById<FrameLayout>(R.id.offenderwatch_fab_frame)
            val fab = findViewById<MaterialIconView>(R.id.offenderwatch_fab)
            mAct.updateBGToAppColor(frame)
            // After each tap, the icon shows the page the next tap will open.
            fab.setOnClickListener { // Switch between map and list and update the fab icon
                if (pager.currentItem == 0) {
                    pager.currentItem = 1
                    fab.setIcon(MaterialDrawableBuilder.IconValue.MAP)
                } else {
                    pager.currentItem = 0
                    fab.setIcon(MaterialDrawableBuilder.IconValue.LIBRARY_BOOKS)
                }
            }
            fab.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment = SexOffendersFragment().apply {
            setCoordinatorAct(activity)
            setArguments(Bundle().apply { this.putSerializable("args", args) })
        }
    }
}
