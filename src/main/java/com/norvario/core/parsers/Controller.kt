/*
 * Base class for feed controllers: each subclass implements download and calls getRetrofit, which
 * pairs a base URL with a Moshi converter, an RxJava2 call adapter and an OkHttp client shared by
 * all controllers. That client lives in the companion object and is rebuilt only when the cache
 * directory changes. Each Retrofit gets a per-call interceptor that rewrites the URL through
 * APICoordinator.route and chooses cache headers from connectivity, which queries mAct's
 * connectivity service on every request.
 */
package com.norvario.core.parsers

import android.content.Context
import android.net.ConnectivityManager
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.AnyBlogExtraMoshiAdapter
import com.norvario.core.models.ColorAdapter
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import java.util.Date
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

abstract class Controller<out T>(val mAct: CoordinatorActivity) {

    abstract fun download(feed: String, onResult: ReturnDelegate<@UnsafeVariance T>)

    /**
     * The getter builds a new Moshi on each access, with Kotlin reflection, RFC 3339 dates and the
     * project's own adapters.
     */
    protected val moshi: Moshi
        get() = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .add(Date::class.java, Rfc3339DateJsonAdapter())
                .add(ColorAdapter())
                .add(AnyBlogExtraMoshiAdapter())
                .add(StringArrayListMoshiAdapter())
                .build()

    /**
     * A null active network counts as offline.
     */
    protected fun hasConnection(): Boolean {
        val cm = mAct.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnected
    }

    /**
     * All controllers share one client for the cache directory, so its Cache, threads and
     * connection pool are made once; each call only adds its own interceptor.
     */
    protected fun getClient(cacheDir: File): OkHttpClient {
        // Reuses the stored client only when its cache uses the same directory; otherwise a new
        // client with a 10 MB cache replaces it.
        val shared = client?.takeIf { it.cache?.directory == cacheDir }
                ?: OkHttpClient.Builder().cache(Cache(cacheDir, 10 * 1024 * 1024)).build().also { client = it } // 10 MB
        return shared.newBuilder()
                .addInterceptor { chain ->
                    var request = chain.request()
                    // Every request goes to the one server setting.
                    request = request.newBuilder().url(APICoordinator.route(request.url.toString())).build()
                    // Online, cached responses may be used for 5 seconds; offline, only cached
                    // responses are served, up to 604800 seconds (7 days) stale, and OkHttp
                    // answers 504 when nothing is cached.
                    request = if (hasConnection()) {
                        request.newBuilder().header("Cache-Control", "public, max-age=" + 5).build()
                    } else {
                        request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7).build()
                    }
                    chain.proceed(request)
                }
                .build()
    }

    /**
     * Builds a new Retrofit on each call; base must end in "/", as Retrofit requires.
     */
    protected fun getRetrofit(base: String): Retrofit {

        return Retrofit.Builder()
                .baseUrl(base)
                .client(getClient(mAct.cacheDir))
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    companion object {
        /**
         * Process-wide client shared by every Controller instance; null until the first getClient.
         */
        private var client: OkHttpClient? = null
    }
}
