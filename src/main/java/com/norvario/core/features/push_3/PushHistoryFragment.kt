/*
 * Lists the pushes this app has sent in a swipe-to-refresh list. onViewInflated binds the layout
 * and calls load. Push3Handler answers load on a background thread, where the JSON is parsed; show
 * or the error toast then runs on the UI thread. Each load builds a new adapter over the current
 * push objects, and a "pushID" argument picks the row to scroll to.
 */
package com.norvario.core.features.push_3

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.databinding.Push3HistoryFragBinding
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import org.json.JSONException
import org.json.JSONObject
import java.text.DateFormat
import java.util.Date

/**
 * The pushes this app has sent, newest as the service orders them. A "pushID" argument (a push
 * that was opened) scrolls to that push.
 */
class PushHistoryFragment : OCVFragment() {
    private lateinit var binding: Push3HistoryFragBinding

    companion object {
        @JvmStatic
        fun newInstance(activity: CoordinatorActivity, args: OCVArgs): BaseFragment {
            val fragment = PushHistoryFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.push3_history_frag
    }

    override fun onViewInflated() {
        binding = Push3HistoryFragBinding.bind(requireView())
        binding.history.layoutManager = LinearLayoutManager(mAct)
        // A pull repeats the same request. load itself turns the spinner on.
        binding.historySwipe.setOnRefreshListener { load() }
        load()
    }

    private fun load() {
        // Set before the request so the spinner also shows on the first load. Both show and error
        // turn it off.
        binding.historySwipe.isRefreshing = true
        Push3Handler.getHistory(mAct, object : ReturnDelegate<String> {
            override fun receive(value: String) {
                try {
                    val data = JSONObject(value).getJSONArray("data")
                    // Each entry of the "data" array becomes one JSONObject, kept in the service's
                    // order.
                    val pushes = (0 until data.length()).map { data.getJSONObject(it) }
                    mAct.runOnUiThread { show(pushes) }
                } catch (e: JSONException) {
                    // A reply that is not JSON or has no "data" array takes the same path as a
                    // failed request: a toast with this text.
                    error("The push history could not be read")
                }
            }

            override fun error(error: String) {
                mAct.runOnUiThread {
                    binding.historySwipe.isRefreshing = false
                    mAct.displayToast(error)
                }
            }
        })
    }

    private fun show(pushes: List<JSONObject>) {
        binding.historySwipe.isRefreshing = false
        // The empty-list text is set on every show but is only visible when there are no pushes.
        binding.historyRefresh.setText(R.string.push3_history_empty)
        binding.historyRefresh.visibility = if (pushes.isEmpty()) View.VISIBLE else View.GONE
        // A fresh adapter is built with the current pushes on every show, and no reference to it
        // is kept here.
        object : BaseAdapter<PushViewHolder, JSONObject>(mAct, binding.history, pushes, R.layout.push3_history_item) {
            override fun instantiateViewHolder(viewGroup: ViewGroup, i: Int): PushViewHolder {
                return PushViewHolder(getView(viewGroup))
            }

            override fun onBind(vh: PushViewHolder, item: JSONObject, i: Int) {
                vh.title.text = item.optString("title")
                vh.message.text = item.optString("message")
                // "date" is in seconds, so it is multiplied by 1000 for Date; for example, 60
                // becomes 60000 ms. A missing date reads as 0.
                vh.date.text = DateFormat.getDateTimeInstance().format(Date(item.optLong("date") * 1000))
            }
        }
        // With no "pushID" argument nothing matches, so the index is -1 and no scroll happens.
        val index = pushes.indexOfFirst { it.optString("pushID") == arguments.get("pushID") }
        if (index >= 0) binding.history.scrollToPosition(index)
    }

    /**
     * The three views are lateinit and assigned in bindViews, so they can only be read after the
     * holder has bound its views.
     */
    inner class PushViewHolder(v: View) : BaseViewHolder(v) {
        lateinit var title: TextView
        lateinit var message: TextView
        lateinit var date: TextView

        override fun bindViews() {
            title = findViewById(R.id.push3_history_title) as TextView
            message = findViewById(R.id.push3_history_message) as TextView
            date = findViewById(R.id.push3_history_date) as TextView
        }
    }

    override fun onClick(v: View?) {}
}
