package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.SliderFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Url

/** Downloads a slider feed: the list of its image URLs. Slider hands over its nullable activity. */
class SliderController(mAct: CoordinatorActivity?) : Controller<SliderFeed>(mAct!!) {

    private interface SliderAPI {
        @GET
        fun getSlider(@Url url: String): Single<SliderFeed>
    }

    override fun download(feed: String, onResult: ReturnDelegate<SliderFeed>) {
        var disp: Disposable? = null
        val url = feed // Controller routes every request to the server setting
        // The full URL is passed to the call, so the base URL is only the feed's folder.
        disp = getRetrofit(url.substring(0, url.lastIndexOf('/') + 1)).create(SliderAPI::class.java)
                .getSlider(url)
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
