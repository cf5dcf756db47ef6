package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.SubmenuTemplate
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Url

/** Downloads a submenu template: a submenu with its own features. */
class SubmenuTemplateController(mAct: CoordinatorActivity) : Controller<SubmenuTemplate>(mAct) {

    private interface TemplateAPI {
        @GET
        fun getTemplate(@Url url: String): Single<SubmenuTemplate>
    }

    override fun download(feed: String, onResult: ReturnDelegate<SubmenuTemplate>) {
        var disp: Disposable? = null
        val url = feed // Controller routes every request to the server setting
        // The full URL is passed to the call, so the base URL is only the feed's folder.
        disp = getRetrofit(url.substring(0, url.lastIndexOf('/') + 1)).create(TemplateAPI::class.java)
                .getTemplate(url)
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
