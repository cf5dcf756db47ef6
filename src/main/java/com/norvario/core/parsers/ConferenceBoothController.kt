/*
 * Downloads the conference booth feed: the feed URL is cut into a base and a path at "public/",
 * the request runs off the main thread, and the booth data or the error message goes to the
 * delegate on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.BoothTrackerFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ConferenceBoothController(mAct: CoordinatorActivity) : Controller<BoothTrackerFeed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<BoothTrackerFeed>) {
        var disp: Disposable? = null
        // Base ends with the slash before "public/"; the path comes from the text after
        // "/public/", so feed must contain that segment or this line and the split both fail.
        val urlBase = feed.substring(0, feed.indexOf("public/"))
        disp = getRetrofit(urlBase).create(APICoordinator.API::class.java)
                .getConferenceBoothFeed(feed.split("/public/")[1])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            onResult.receive(result.data)
                            // One result is expected, so the subscription is disposed right after
                            // delivery.
                            disp?.dispose()
                        },
                        { error ->
                            onResult.error(error.message)
                            disp?.dispose()
                        }
                )

    }
}
