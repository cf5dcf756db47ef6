/*
 * A FrameLayout banner for the main menu. The constructor paints it in the default text and
 * colours with the push count hidden, makes a tap open PushHistoryFragment, and starts load. load
 * fetches the push history using the app's hash and time parameters and counts the pushes dated
 * within the window. Only when at least one exists does it swap in the newest title, the count and
 * the active colours on the UI thread. A failed request or a parse failure leaves the default look
 * unchanged.
 */
package com.norvario.core.features.push_3

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.databinding.Push3TickerTapeBinding
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import org.json.JSONObject

/**
 * Ticker of the main menu: shows the default text in the default colours, or, when pushes were
 * sent within the manifest's tickerTapeHours (24 by default), the newest one's title and their
 * count in the active colours. A tap opens the push history.
 */
@SuppressLint("ViewConstructor")
class TickerTape(
    private val mAct: CoordinatorActivity,
    defaultText: String?,
    private val activeTextHex: String?,
    private val activeHex: String?,
    defaultTextHex: String?,
    defaultHex: String?
) : FrameLayout(mAct) {

    /**
     * attachToRoot is true, so the inflated layout becomes this view's child.
     */
    private val binding = Push3TickerTapeBinding.inflate(LayoutInflater.from(mAct), this, true)

    init {
        binding.tickerMessage.text = defaultText
        // Null or empty hex values leave the layout's own colours in place.
        colour(defaultTextHex, defaultHex)
        binding.activePushLayout.visibility = View.GONE
        setOnClickListener {
            mAct.fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(mAct, OCVArgs()))
        }
        load()
    }

    private fun colour(textHex: String?, bgHex: String?) {
        // One text colour is shared by the message, the count and the divider line.
        if (!textHex.isNullOrEmpty()) {
            binding.tickerMessage.setTextColor(Color.parseColor(textHex))
            binding.activePushCount.setTextColor(Color.parseColor(textHex))
            binding.tickerDiv.setBackgroundColor(Color.parseColor(textHex))
        }
        if (!bgHex.isNullOrEmpty()) binding.push3TickerBg.setBackgroundColor(Color.parseColor(bgHex))
    }

    /** Reads the push history ({data: [{title, date: {sec}}]}) and counts the recent pushes. */
    private fun load() {
        val api = mAct.apiCoordinator
        val hashAndTime = api.hashAndTime
        // The hash and time pair comes from the api coordinator and is sent as strings along with
        // the appID.
        val params = arrayListOf(Pair("appID", api.appID), Pair("hash", hashAndTime.first.toString()),
            Pair("time", hashAndTime.second.toString()))
        val hours = (mAct as ManifestActivity).manifest.tickerTapeHours ?: 24
        api.GET("https://api.vendor.example/apps/push/2/history/${api.appID}", object : ReturnDelegate<String> {
            override fun receive(value: String?) {
                try {
                    val data = JSONObject(value!!).getJSONArray("data")
                    // The cut-off is in epoch seconds: with 24 hours, it is now minus 86400.
                    val since = System.currentTimeMillis() / 1000 - hours * 3600L
                    var count = 0
                    var newest: JSONObject? = null
                    for (i in 0 until data.length()) {
                        val push = data.getJSONObject(i)
                        // A push without date.sec counts as 0, so it falls before the cut-off.
                        val sec = push.optJSONObject("date")?.optLong("sec") ?: 0
                        if (sec >= since) {
                            count++
                            if (newest == null || sec > newest.getJSONObject("date").getLong("sec")) newest = push
                        }
                    }
                    // With no push in the window, the default text and colours remain.
                    if (newest == null) return
                    val title = newest.optString("title")
                    mAct.runOnUiThread {
                        binding.tickerMessage.text = title
                        binding.activePushCount.text = count.toString()
                        binding.activePushLayout.visibility = View.VISIBLE
                        colour(activeTextHex, activeHex)
                    }
                } catch (e: Exception) {
                    // Parse failures go to error, which ignores them, so the ticker keeps its
                    // default look.
                    error(e.toString())
                }
            }

            override fun error(error: String?) {}
        }, null, params, api.appID)
    }
}
