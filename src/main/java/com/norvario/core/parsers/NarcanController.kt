package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.NarcanFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Url

/** Downloads the Narcan screen's feed. */
class NarcanController(mAct: CoordinatorActivity) : Controller<NarcanFeed>(mAct) {

    private interface NarcanAPI {
        @GET
        fun getNarcanFeed(@Url url: String): Single<NarcanFeed>
    }

    override fun download(feed: String, onResult: ReturnDelegate<NarcanFeed>) {
        var disp: Disposable? = null
        val url = APICoordinator.route(feed)
        disp = getRetrofit(url.substring(0, url.lastIndexOf('/') + 1)).create(NarcanAPI::class.java)
                .getNarcanFeed(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            onResult.receive(result)
                            disp?.dispose()
                        },
                        { error ->
                            onResult.error(error.message)
                            disp?.dispose()
                        }
                )
    }
}
