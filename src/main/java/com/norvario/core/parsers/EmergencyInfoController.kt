/*
 * Retrieves the emergency info feed through Controller's Retrofit setup: the URL is split at
 * "public/" into base and path, the call runs on the IO scheduler, and the result data or error
 * message reaches the delegate on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.EmergencyInfoFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class EmergencyInfoController(mAct: CoordinatorActivity) : Controller<EmergencyInfoFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<EmergencyInfoFeed>) {
        var disp: Disposable? = null
        // Everything up to "public/" becomes the base, ending in a slash; e.g. "h/public/e" gives
        // base "h/" and path "e". If "public/" is absent, indexOf returns -1 and substring throws.
        val urlBase = feed.substring(0, feed.indexOf("public/"))
        disp = getRetrofit(urlBase).create(APICoordinator.API::class.java)
                .getEmergencyInfoFeed(feed.split("/public/")[1])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            onResult.receive(result.data)
                            // Disposes the finished subscription after the data is handed on.
                            disp?.dispose()
                        },
                        { error ->
                            onResult.error(error.message)
                            disp?.dispose()
                        }
                )

    }
}
