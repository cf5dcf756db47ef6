/*
 * Fetches the ads feed through the Retrofit setup inherited from Controller, runs the call on the
 * IO scheduler, and hands either the feed data or the error message to the delegate on the main
 * thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.AdsFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AdController(mAct: CoordinatorActivity) : Controller<AdsFeed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<AdsFeed>) {
        var disp: Disposable? = null
        // The base URL is the first 40 characters of feed, so feed must be at least that long; the
        // path is the text after the first "/public/", e.g. "a/public/b/c" gives "b/c".
        disp = getRetrofit(feed.substring(0, 40)).create(APICoordinator.API::class.java)
                .getAdsFeed(feed.split("/public/")[1])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            onResult.receive(result.data)
                            // Disposes the one-shot subscription once it has delivered; the ?.
                            // call skips this if disp is not yet assigned.
                            disp?.dispose()
                        },
                        { error ->
                            onResult.error(error.message)
                            disp?.dispose()
                        }
                )
    }
}
