package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

/** Downloads one feed file, named by its full URL, as a T; the result comes on the main thread. */
abstract class FileController<T>(mAct: CoordinatorActivity, private val type: Class<T>) : Controller<T>(mAct) {

    private interface FileAPI {
        @GET
        fun getFile(@Url url: String): Single<ResponseBody>
    }

    override fun download(feed: String, onResult: ReturnDelegate<T>) {
        var disp: Disposable? = null
        // The full URL is passed to the call, so the base URL is only the feed's folder.
        disp = getRetrofit(feed.substring(0, feed.lastIndexOf('/') + 1)).create(FileAPI::class.java)
                .getFile(feed)
                .map { moshi.adapter(type).fromJson(it.string())!! }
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
