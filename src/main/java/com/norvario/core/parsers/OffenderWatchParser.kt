package com.norvario.core.parsers

import android.os.Handler
import android.os.Looper
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.transactions.ReturnDelegate
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import java.util.Vector
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reads an OffenderWatch feed, a JSON array whose first element is the county (its centre), then the
 * offenders. It blocks, so callers run it on a worker thread; the result goes to the delegate on that
 * thread (null for an empty feed), an error on the main thread, as the screen is then closed.
 */
object OffenderWatchParser {
    private val client = OkHttpClient()

    @JvmStatic
    fun parse(delegate: ReturnDelegate<Vector<OffenderWatchPin>?>, feed: String) {
        val pins: List<OffenderWatchPin>? = try {
            client.newCall(Request.Builder().url(APICoordinator.route(feed)).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $feed")
                Moshi.Builder().build().adapter<List<OffenderWatchPin>>(
                    Types.newParameterizedType(List::class.java, OffenderWatchPin::class.java)).fromJson(response.body!!.string())
            }
        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).post { delegate.error("Couldn't load the offender list: ${e.message}") }
            return
        }
        delegate.receive(if (pins.isNullOrEmpty()) null else Vector(pins))
    }
}
