/*
 * Loads contacts for the "feed" argument through ContactParser and shows them in a RecyclerView,
 * caching each successful result under "contacts" and that feed. A failed or null load falls back
 * to the cached copy. With no cache it offers a retry that runs the whole load again. Tapping a
 * contact that carries a feature URL opens SingleContactFragment for that URL in the app's colour.
 */
package com.norvario.core.features.contacts

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.ContactParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.SerialPair
import java.util.Vector

/**
 * The contacts of the "feed" argument. A row with its own feed opens it in SingleContactFragment.
 */
class ContactsFragment : OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(activity: CoordinatorActivity, args: OCVArgs): BaseFragment {
            val fragment = ContactsFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.contacts_frag
    }

    override fun onViewInflated() {
        val list = findViewById<RecyclerView>(R.id.contacts_list)
        list.layoutManager = LinearLayoutManager(mAct)
        // feed may be null; it is passed to the parser and used as the cache key.
        val feed = arguments.get("feed") as String?
        ContactParser.parse(null, null, object : ReturnDelegate<Vector<OCVItem>> {
            override fun receive(value: Vector<OCVItem>?) {
                if (value == null) {
                    // A null result takes the same path as a failed load, through this object's
                    // own error method.
                    error("No content")
                    return
                }
                // Caching before showing lets a later failed load display this list.
                mAct.transactionCoordinator.cache("contacts", feed, value)
                show(list, value)
            }

            override fun error(error: String) {
                val cached = mAct.transactionCoordinator.load("contacts", feed) as Vector<OCVItem>?
                if (cached != null) {
                    mAct.showCacheMessage()
                    show(list, cached)
                } else {
                    // Retry calls onViewInflated again, which sets a new layout manager and starts
                    // a fresh load.
                    mAct.displaySnackbar("There was an error loading the content. Would you like to retry?",
                        OCVSnackbarPackage("Retry", Runnable { onViewInflated() }))
                }
            }
        }, feed)
    }

    private fun show(list: RecyclerView, items: Vector<OCVItem>) {
        // The empty view appears only for an empty list; the adapter is built either way.
        findViewById<View>(R.id.contacts_empty).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        object : BaseAdapter<ContactViewHolder, OCVItem>(mAct, list, items, R.layout.contacts_item) {
            override fun instantiateViewHolder(viewGroup: ViewGroup, i: Int): ContactViewHolder {
                return ContactViewHolder(getView(viewGroup))
            }

            override fun onBind(vh: ContactViewHolder, item: OCVItem, i: Int) {
                vh.title.text = item.getTitle()
                // A null or empty job title falls back to the phone number.
                vh.detail.text = if (item.getJobTitle().isNullOrEmpty()) item.getPhone() else item.getJobTitle()
                vh.itemView.setOnClickListener {
                    // Tapping a contact without a feature URL does nothing.
                    val contactFeed = item.getFeature()?.url ?: return@setOnClickListener
                    // The colour drops the alpha byte and prints six hex digits, so an app colour
                    // of 0xFF1A73E8 becomes "#1A73E8".
                    mAct.fragmentCoordinator.newFragment(SingleContactFragment.newInstance(OCVArgs(
                        SerialPair("title", item.getTitle()),
                        SerialPair("feed", contactFeed),
                        SerialPair("primaryColor", String.format("#%06X", 0xFFFFFF and mAct.getAppColor())),
                        SerialPair("singleLocation", false),
                        SerialPair("singlePerson", true)), mAct))
                }
            }
        }
    }

    /**
     * title and detail are lateinit, so bindViews must have set them before onBind reads them.
     */
    inner class ContactViewHolder(v: View) : BaseViewHolder(v) {
        lateinit var title: TextView
        lateinit var detail: TextView

        override fun bindViews() {
            title = findViewById(R.id.contacts_item_title)
            detail = findViewById(R.id.contacts_item_detail)
        }
    }

    override fun onClick(v: View?) {}
}
