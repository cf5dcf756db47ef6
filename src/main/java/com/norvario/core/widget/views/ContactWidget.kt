/*
 * Shows a contacts list on a list-widget page. The JSON payload gives the title and the feed url,
 * ContactParser loads the contacts, and each contact becomes a row. A row can be tapped to dial
 * the contact only when it has a phone number.
 */
package com.norvario.core.widget.views

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.ContactParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import org.json.JSONObject
import java.util.Vector

/**
 * The contacts of the payload's feed ({"title", "url"}, a contacts feed as ContactParser reads it):
 * name, job and phone; tapping a contact calls it.
 */
class ContactWidget : OCVFragment() {

    override fun onViewInflated() {
        // A malformed payload makes the JSONObject constructor throw; a missing "title" becomes ""
        // through optString.
        val payload = JSONObject(arguments?.get("payload") as String)
        findViewById<TextView>(R.id.widgetTitle).text = payload.optString("title")
        ContactParser.parse(null, null, object : ReturnDelegate<Vector<OCVItem>> {
            override fun receive(items: Vector<OCVItem>?) {
                // If the page's view is gone when the contacts arrive, nothing is added.
                val list = view?.findViewById<LinearLayout>(R.id.widgetList) ?: return
                for (item in items ?: return) {
                    // The phone is copied to a local val so that, once isNullOrEmpty has returned
                    // false, the tap lambda can pass it on as a non-null String.
                    val phone = item.phone
                    // Empty or null parts are dropped: job "Clerk" with phone "555-0100" gives
                    // "Clerk · 555-0100", and a contact with neither gets a hidden subtitle.
                    list.addWidgetRow(item.title, listOf(item.jobTitle, phone).filter { !it.isNullOrEmpty() }.joinToString(" · "),
                        false, if (phone.isNullOrEmpty()) null else { { mAct.transactionCoordinator.call(phone) } })
                }
            }

            // Failures are ignored and leave the list empty.
            override fun error(error: String?) {}
        }, payload.optString("url"))
    }

    /**
     * This layout is shared with the other list widgets, which read the same widgetTitle and
     * widgetList ids.
     */
    override fun setLayoutID() {
        layoutID = R.layout.list_widget_layout
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = ContactWidget()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.arguments = bundle
            return fragment
        }
    }
}
