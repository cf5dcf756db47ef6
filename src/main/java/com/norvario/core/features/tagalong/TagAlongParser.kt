/*
 * Turns a Tag Along session feed into a Vector holding at most one Trip, running on AsyncTask's
 * thread pool through BaseParser. The companion's parse builds a parser and starts it at once. The
 * overridden parse reads the source text through getSourceString and walks the nested session
 * object. It formats the session length and turns every point into a DroppedPin. Any exception,
 * such as a missing key, is logged and leaves the Vector empty, so the method returns an empty
 * Vector rather than null.
 */
package com.norvario.core.features.tagalong

import android.os.AsyncTask
import android.util.Log
import com.norvario.core.base.BaseParser
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Vector
import org.json.JSONObject

/**
 * The constructor is private, so parsers are only made and started through the companion's parse.
 */
class TagAlongParser private constructor(
    onPreExecute: Delegate?,
    doInBackground: Delegate?,
    onPostExecute: ReturnDelegate<Vector<Trip>>,
    feed: String
) :
    BaseParser<Trip>(onPreExecute, doInBackground, onPostExecute, feed) {
    companion object {
        fun parse(
            onPreExecute: Delegate?,
            doInBackground: Delegate?,
            onPostExecute: ReturnDelegate<Vector<Trip>>,
            feed: String
        ) {
            // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of waiting in
            // the default serial queue.
            TagAlongParser(onPreExecute, doInBackground, onPostExecute, feed)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

    }

    /**
     * Tag for the Log.d call in the catch block.
     */
    val TAG = "TagAlong"

    override fun parse(feed: String): Vector<Trip>? {
        var trips = Vector<Trip>()

        //region Try
        try {
            //parse file and retrieve attributes
            var source = getSourceString(feed)
            var jsonObject = JSONObject(source)

            /*
            Example of what is contained in session json file {}
            {"session":{}
                "session":
                    {
                        "started":1580097583,
                        "ends":1580109973,
                        "id":"<session id>",
                        "closed":false
                    },
                "points":[
                            {
                                "latitude":0.0,
                                "longitude":0.0,
                                "timestamp":1580109939,
                                "altitude":149.0,
                                "accuracy":20.0,
                                "speed":1.0,
                                "battery":62
                            }
                         ]
            }
             */

            jsonObject = jsonObject.getJSONObject("session")
            // The feed nests "session" twice: the outer object holds both this inner metadata and
            // the "points" array.
            val session = jsonObject.getJSONObject("session")
            // Timestamps are in seconds and Date takes milliseconds, so 1580097583 becomes
            // 1580097583000.
            val date = Date(session.getLong("started") * 1000)
            // The session length as hh:mm:ss, from its start to its end.
            val time = (session.getLong("ends") - session.getLong("started")).let {
                // For example, 1580109973 - 1580097583 = 12390 seconds gives 3 hours, 206 % 60 =
                // 26 minutes and 30 seconds, so "03:26:30".
                String.format(Locale.ENGLISH, "%02d:%02d:%02d", it / 3600, it / 60 % 60, it % 60)
            }
            val sessionID = session.getString("id")
            val data = jsonObject.getJSONArray("points")
            val closed = session.getBoolean("closed")

            //original trip includes a vector line of all the pins dropped along the trip
            val pins = ArrayList<DroppedPin>()
            for (d in 0 until data.length()) {
                val point = data.getJSONObject(d)
                val pinLat = point.getDouble("latitude")
                val pinLong = point.getDouble("longitude")
                val pinDate = Date(point.getLong("timestamp") * 1000)
                // Only latitude, longitude, timestamp and battery are kept; altitude, accuracy and
                // speed are ignored.
                val batteryPercent = point.getInt("battery")
                pins.add(DroppedPin(pinLat, pinLong, pinDate, batteryPercent))
            }
            // The start time is passed as Date.toString(), the default text form in the device's
            // time zone.
            trips.add(
                Trip(
                    date.toString(),
                    time,
                    sessionID,
                    pins,
                    closed
                )
            )

        }
        //endregion Try

        //region Catch
        catch (ex: Exception) {
            // A failure at any step, even one partway through the points, discards the trip, since
            // it is added only after every point is read.
            Log.d(TAG, "parse error: ${ex.message}")
        }
        //endregion Catch

        return trips
    }
}
