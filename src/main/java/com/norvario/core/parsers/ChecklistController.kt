/*
 * Fetches the checklist feed by splitting the feed URL around "public/", building a Retrofit for
 * the base, running the request on the IO scheduler and delivering the data or error message to
 * the delegate on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.ChecklistFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ChecklistController(mAct: CoordinatorActivity) : Controller<ChecklistFeed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<ChecklistFeed>) {
        var disp: Disposable? = null
        // Keeps everything before the first "public/", trailing slash included, as Retrofit base
        // URLs require; e.g. "h/x/public/c" gives base "h/x/" and path "c". With no "public/",
        // indexOf returns -1 and substring throws.
        val urlBase = feed.substring(0, feed.indexOf("public/"))
        disp = getRetrofit(urlBase).create(APICoordinator.API::class.java)
                .getChecklistFeed(feed.split("/public/")[1])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            onResult.receive(result.data)
                            // Releases the subscription after its single result.
                            disp?.dispose()
                        },
                        { error ->
                            onResult.error(error.message)
                            disp?.dispose()
                        }
                )
    }
}
