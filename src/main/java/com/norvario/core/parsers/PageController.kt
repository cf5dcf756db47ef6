package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.BlogItem
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Url

/** Downloads one page: a feed file holding a single blog entry. */
class PageController(mAct: CoordinatorActivity) : Controller<BlogItem>(mAct) {

    private interface PageAPI {
        @GET
        fun getPage(@Url url: String): Single<BlogItem>
    }

    override fun download(feed: String, onResult: ReturnDelegate<BlogItem>) {
        var disp: Disposable? = null
        val url = feed // Controller routes every request to the server setting
        // The full URL is passed to the call, so the base URL is only the feed's folder.
        disp = getRetrofit(url.substring(0, url.lastIndexOf('/') + 1)).create(PageAPI::class.java)
                .getPage(url)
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
