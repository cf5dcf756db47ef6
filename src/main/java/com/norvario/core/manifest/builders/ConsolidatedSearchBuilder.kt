/*
 * Builds a toolbar search field that opens a dropdown list of items downloaded from a consolidated
 * JSON feed, filtered as the user types. buildConsolidatedSearch inflates the toolbar and returns
 * it at once. The popup, listeners, adapter and download are wired later, on the first global
 * layout pass. Downloaded items are sorted by title and appended to a vector the adapter already
 * holds, while progress callbacks update a bar and label on the UI thread. Tapping a result runs
 * the cancel path and then opens a PageFragment for that item.
 */
package com.norvario.core.manifest.builders

import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.features.page.PageFragment
import com.norvario.core.manifest.ConsolidatedParser
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.OCVItem
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.transactions.ValueDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import java.util.Locale
import java.util.Vector

/**
 * Holds only the activity, which supplies the inflater context, colours, dp conversion, toasts,
 * the app ID and fragment navigation.
 */
class ConsolidatedSearchBuilder(val mAct: CoordinatorActivity) {

    /**
     * Builds a search system using the consolidatedParser
     * repopulates every time it is built.
     */
    fun buildConsolidatedSearch() : ViewGroup {

        Log.d("ConsolidatedSearch", "Building")

        val layout = LayoutInflater.from(mAct).inflate(R.layout.toolbar_v, null) as ViewGroup

        mAct.updateBGToAppColor(layout)

        val text = layout.findViewById<EditText>(R.id.foobar_search)

        // Setup is deferred until the toolbar has been laid out. The listener removes itself
        // first, so the popup and the download are created only once per built layout.
        text.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                text.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val window: PopupWindow = PopupWindow(LayoutInflater.from(mAct).inflate(R.layout.search_list, null, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                window.run {
                    // INPUT_METHOD_NEEDED lets the keyboard stay usable while the popup is
                    // showing, and ADJUST_RESIZE lets the window resize around it.
                    inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                    softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                }

                // Only gaining focus while the popup is hidden does anything. Losing focus leaves
                // the popup open, so the cancel button is the one path that closes it.
                text.onFocusChangeListener = View.OnFocusChangeListener {
                    view, b ->
                    if (view == text) {
                        if (b && !window.isShowing) {
                            layout.findViewById<View>(R.id.foobar_cancel).visibility = View.VISIBLE
                            (mAct as ManifestActivity).silenceBack = true
                            // The popup is anchored under the search field, offset 8dp down and
                            // aligned to the end edge.
                            window.showAsDropDown(text, 0, mAct.getDP(8), Gravity.END)
                            Log.d("DROP DOWN", "ACTIVATED")
                        }
                    }
                }

                // Undoes everything the focus listener did: it hides the keyboard, clears focus,
                // hides this button, lets back presses through again and dismisses the popup.
                layout.findViewById<View>(R.id.foobar_cancel).apply {
                    setOnClickListener {
                        mAct.hideKeyboard()
                        text.clearFocus()
                        visibility = View.GONE
                        (mAct as ManifestActivity).silenceBack = false
                        window.dismiss()
                    }
                }

                val searchList = (window.contentView.findViewById(R.id.search_list) as RecyclerView).apply {
                    layoutManager = LinearLayoutManager(mAct)
                }

                layout.findViewById<View>(R.id.clear).apply {
                    setOnClickListener { text.setText("") }
                }

                searchList.addOnScrollListener(ConsolidatedSearchScrollListener(this@ConsolidatedSearchBuilder))

                // This vector is passed to the adapter and later filled by the download callback,
                // so both work on the same list.
                val items = Vector<OCVItem>()

                val adapter = object: BaseAdapter<SearchViewHolder, OCVItem>(mAct, searchList, items, R.layout.search_item){

                    override fun instantiateViewHolder(
                        viewGroup: ViewGroup,
                        i: Int
                    ): SearchViewHolder {
                        return SearchViewHolder(getView(viewGroup))
                    }

                    override fun onBind(
                        viewHolder: SearchViewHolder,
                        item: OCVItem,
                        i: Int
                    ) {
                        // Locale.ROOT keeps case conversion independent of the device language.
                        viewHolder.title.text = item.title.uppercase(Locale.ROOT)
                        if (item.title.isNotEmpty()) {
                            viewHolder.iv.visibility = View.VISIBLE
                        } else {
                            viewHolder.iv.visibility = View.GONE
                        }
                        // Clicking the cancel button first closes the popup and restores back
                        // handling. Only then is the page for this item pushed, with its title and
                        // the item itself as arguments.
                        viewHolder.itemView.setOnClickListener {
                            layout.findViewById<View>(R.id.foobar_cancel).callOnClick()
                            mAct.fragmentCoordinator.newFragment(
                                PageFragment.newInstance(
                                    OCVArgs(
                                        SerialPair("title", item.title),
                                        SerialPair("item", item)
                                    ),
                                    activity = mAct
                                )
                            )
                        }
                    }

                    /**
                     * Use this method to set which criteria you want to use to filter
                     * based on the string passed in the text box
                     * @param item - The item being searched
                     * @param filter - The string filter
                     */
                    override fun inFilter(item: OCVItem, filter: String): Boolean {
                        // The match is a case-insensitive substring check on the title, then on
                        // the description. For example, a filter of "park" matches the title "City
                        // Parks". An empty filter matches every item.
                        if (item.title.lowercase(Locale.ROOT).contains(filter.lowercase(Locale.ROOT)) ) {
                            return true
                        }
                        if (item.description.lowercase(Locale.ROOT).contains(filter.lowercase(Locale.ROOT)) ) {
                            return true
                        }
                        return false
                    }

                }

                // These progress views live inside the popup content, so they show above the list
                // until the download finishes.
                val downloadingUI = window.contentView.findViewById<RelativeLayout>(R.id.search_downloading)
                val downloadingText = downloadingUI.findViewById<TextView>(R.id.search_progress)
                val pb = downloadingUI.findViewById<ProgressBar>(R.id.pb_search)

                // The watcher receives the adapter, the toolbar layout and this builder, and
                // reacts to every edit of the search field.
                text.addTextChangedListener(
                    ConsolidatedSearchTextWatcher(adapter, layout, this@ConsolidatedSearchBuilder)
                )

                // The feed address is built from the current app ID, so each app downloads its own
                // consolidated data.
                val consolidatedDownloadURL = "https://cdn.appvendor.example/apps/${mAct.apiCoordinator.appID}/public/consolidated_download.json"

                // The parser takes three arguments: a result delegate, the URL and a progress
                // delegate that reports a fraction of the download.
                ConsolidatedParser.parse(object: ReturnDelegate<Vector<OCVItem>> {
                    override fun receive(downloadedItems: Vector<OCVItem>) {
                        // The progress view is hidden on any result, even an empty one, and on
                        // an error.
                        downloadingUI.visibility = View.GONE
                        // compareTo on strings is case-sensitive, so uppercase letters sort before
                        // lowercase. For example, "b", "A", "C" becomes "A", "C", "b".
                        if (downloadedItems.size > 0) {
                            downloadedItems.sortWith { ocvItem, t1 -> ocvItem.title.compareTo(t1.title) }
                            items.addAll(downloadedItems)
                        }
                    }

                    override fun error(errormsg: String) {
                        downloadingUI.visibility = View.GONE
                        mAct.displayToast("You are not connected to the internet. Please check your connection and try again.")
                    }

                }, consolidatedDownloadURL, object : ValueDelegate<Float> {
                    override fun execute() {
                    }

                    // runOnUiThread posts the view updates to the main thread, which is the thread
                    // that may touch views.
                    override fun execute(value: Float) {
                        mAct.runOnUiThread {
                            // The fraction is scaled and truncated: 0.456 becomes 45.
                            val percent = (value * 100).toInt()
                            pb.progress = percent
                            OCVLog.d("OCV - Information", "${percent}% downloaded")
                            // trimIndent strips the shared indentation, leaving the label on one
                            // line and the percentage on the next.
                            downloadingText.text = """
                            Downloading Search Data 
                            ${percent}%
                            """.trimIndent()
                        }
                    }
                })
            }
        })

        return layout
    }

    /**
     * Both views are looked up when the holder is constructed. bindViews looks up only the title
     * again.
     */
    class SearchViewHolder(itemView: View) : BaseViewHolder(itemView) {

        var title: TextView = itemView.findViewById(R.id.search_result_title)
        var iv: ImageView = itemView.findViewById(R.id.onc_vid_list_icon)

        override fun bindViews() {
            title = itemView.findViewById(R.id.search_result_title)
        }

    }

}
