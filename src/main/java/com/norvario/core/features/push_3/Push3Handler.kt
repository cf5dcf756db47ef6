package com.norvario.core.features.push_3

import android.app.Activity
import android.content.Context
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.error.OCVLog
import com.norvario.core.models.MessageModel
import com.norvario.core.transactions.ReturnDelegate
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/**
 * Talks to the push service for this device: its token, its channel registrations, push
 * analytics, the push history and the verification check. Replies arrive on a background thread.
 */
object Push3Handler {
    private const val BASE = "https://api.vendor.example/apps/push/3/"
    private var client: OkHttpClient? = null
    private var token: String? = null
    private var appID = ""

    @JvmStatic
    fun initClient(context: Context) {
        if (client == null) client = OkHttpClient()
        appID = context.getString(R.string.app_id)
    }

    /**
     * The device's push token lives under "push3_token" in the activity's preferences (Settings
     * shares it from there). A new install gets a new one.
     */
    @JvmStatic
    fun loadToken(context: Context) {
        initClient(context)
        val prefs = (context as CoordinatorActivity).preferences
        token = prefs.getString("push3_token", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("push3_token", it).apply() }
    }

    /** Reports a push as received (true) or opened (false). */
    @JvmStatic
    fun sendPushAnalytics(context: Context, message: MessageModel, received: Boolean) {
        send("analytics", body(context).put("pushID", message.pushID).put("received", received), null)
    }

    /** Registers channels that the notification settings do not list, e.g. an agency's. */
    @JvmStatic
    fun registerHiddenChannelList(act: CoordinatorActivity, channels: List<String>) {
        send("register", body(act).put("channels", JSONArray(channels)), null)
    }

    @JvmStatic
    fun deregisterHiddenChannelList(act: CoordinatorActivity, channels: List<String>) {
        send("deregister", body(act).put("channels", JSONArray(channels)), null)
    }

    @JvmStatic
    fun deregisterAllChannels(act: Activity) {
        send("deregister", body(act).put("all", true), null)
    }

    /** A new manifest brings its own channels, so the old registrations go. */
    @JvmStatic
    fun deregisterOnSignout(act: Activity) {
        deregisterAllChannels(act)
    }

    /** Asks the service whether this device can receive pushes; test "true" also sends a test push. */
    @JvmStatic
    fun verifyUserPush(act: CoordinatorActivity, delegate: ReturnDelegate<String>, test: String) {
        send("verify/" + appID(act) + "?token=" + token + "&test=" + test, null, delegate)
    }

    /** The channels of this app, as {"channels":[{id, name, type, registered}]}. */
    fun getChannels(act: CoordinatorActivity, delegate: ReturnDelegate<String>) {
        send("channels/" + appID(act) + "?token=" + token, null, delegate)
    }

    fun setChannel(act: CoordinatorActivity, channel: String, register: Boolean, delegate: ReturnDelegate<String>) {
        send(if (register) "register" else "deregister", body(act).put("channels", JSONArray(listOf(channel))), delegate)
    }

    /** The pushes this app sent, as {"data":[{pushID, title, message, date}]}. */
    fun getHistory(act: CoordinatorActivity, delegate: ReturnDelegate<String>) {
        send("history/" + appID(act), null, delegate)
    }

    private fun appID(context: Context): String {
        if (token == null) loadToken(context)
        return appID
    }

    private fun body(context: Context): JSONObject = JSONObject().put("appID", appID(context)).put("token", token)

    private fun send(path: String, body: JSONObject?, delegate: ReturnDelegate<String>?) {
        val request = Request.Builder().url(APICoordinator.route(BASE + path))
        if (body != null) request.post(body.toString().toRequestBody("application/json".toMediaType()))
        client!!.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                OCVLog.e("Push3 - Network Error", e.message)
                delegate?.error("Could not reach the push service")
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val text = it.body?.string() ?: ""
                    if (it.isSuccessful) delegate?.receive(text) else delegate?.error(text)
                }
            }
        })
    }
}
