/*
 * parse downloads on a new thread and posts both the result and any error to the main looper, so
 * onResult runs on the main thread. progress is called on the download thread after each chunk.
 * The body is read as UTF-8 and parsed into one OCVItem per array entry.
 */
package com.norvario.core.manifest

import android.os.Handler
import android.os.Looper
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.OCVItem
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.transactions.ValueDelegate
import org.json.JSONArray
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.Vector

/**
 * Downloads the consolidated search data (a JSON array of items with title and description),
 * reporting the share downloaded (0..1) to progress as it goes.
 */
object ConsolidatedParser {

    @JvmStatic
    fun parse(onResult: ReturnDelegate<Vector<OCVItem>>, url: String, progress: ValueDelegate<Float>) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val connection = URL(APICoordinator.route(url)).openConnection()
                // contentLength is -1 when the server does not send a length, and then no progress
                // is reported. For example, with a total of 16384 and a first read of 8192 bytes,
                // progress receives 0.5.
                val total = connection.contentLength
                val out = ByteArrayOutputStream()
                connection.getInputStream().use { input ->
                    val buffer = ByteArray(8192)
                    var read = input.read(buffer)
                    while (read >= 0) {
                        out.write(buffer, 0, read)
                        if (total > 0) progress.execute(out.size().toFloat() / total)
                        read = input.read(buffer)
                    }
                }
                val json = JSONArray(out.toString("UTF-8"))
                val items = Vector<OCVItem>()
                for (i in 0 until json.length()) {
                    val entry = json.getJSONObject(i)
                    items.add(OCVItem().apply {
                        // optString returns an empty string for a missing key rather than
                        // throwing.
                        title = entry.optString("title")
                        description = entry.optString("description")
                    })
                }
                main.post { onResult.receive(items) }
            } catch (e: Exception) {
                // Any failure, including a bad URL, a network error or malformed JSON, reaches
                // error with the exception message or the fallback text.
                main.post { onResult.error(e.message ?: "Download failed") }
            }
        }.start()
    }
}
