/*
 * Sends requests through one shared OkHttp client and rewrites each URL with route(); the first
 * coordinator also routes Glide's and Coil's image loads through route(). GET and the form POST go
 * through send(), which gives a 2xx body to the delegate and turns other codes or I/O failures
 * into error. The header POST passes any status along with its body. call() enqueues on OkHttp's
 * worker threads and closes the response, while send and the header POST post every result to the
 * main looper. The instance constructed last is kept for getInstance().
 */
package com.norvario.core.base.coordinators;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.features.settings.DevFeedbackFragment;
import com.norvario.core.models.AdsFeed;
import com.norvario.core.models.BoothTrackerFeed;
import com.norvario.core.models.ChecklistFeed;
import com.norvario.core.models.EmergencyInfoFeed;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import coil.Coil;
import coil.ImageLoader;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.message.BasicStatusLine;
import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Every HTTP request of the app. Answers reach the ReturnDelegate on the main thread: the body for
 * a 2xx answer, error(...) for anything else or when the server cannot be reached.
 */
public class APICoordinator
{
	/**
	 * Overwritten by each constructor, so getInstance returns the coordinator of the activity
	 * created last, or null before any is created.
	 */
	private static APICoordinator instance;

	/**
	 * The Coil loader is built from this client with newBuilder, so both share one connection pool
	 * and dispatcher.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	private final CoordinatorActivity act;

	/**
	 * OkHttp calls back on its worker threads, and this handler moves every delegate call back to
	 * the main thread.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());

	public double lat, lon;

	public APICoordinator(CoordinatorActivity act)
	{
		this.act = act;
		instance = this;
		routeImages(act);
	}

	/**
	 * Static, so the image loaders are registered only once per process, even though each host
	 * activity creates a new coordinator.
	 */
	private static boolean imagesRouted;

	/**
	 * Glide's and Coil's image requests go through route() too.
	 */
	private static void routeImages(CoordinatorActivity act)
	{
		if (imagesRouted)
			return;
		imagesRouted = true;
		// prepend puts this loader ahead of Glide's built-in String loaders, so an http(s) string
		// model is fetched from its routed URL.
		Glide.get(act).getRegistry().prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>()
		{
			@Override
			public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory)
			{
				return new ModelLoader<String, InputStream>()
				{
					@Override
					public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options)
					{
						GlideUrl url = new GlideUrl(route(model));
						// The fetch uses a 2500 ms timeout. The GlideUrl is also the cache key, so
						// cached images are keyed by the routed URL.
						return new LoadData<>(url, new HttpUrlFetcher(url, 2500));
					}

					@Override
					public boolean handles(String model)
					{
						// Strings that do not start with http, such as file paths, fall through to
						// Glide's other String loaders.
						return model.startsWith("http");
					}
				};
			}

			@Override
			public void teardown()
			{
			}
		});
		// Coil's global loader gets an interceptor that rewrites each request URL with route()
		// before it is sent.
		Coil.setImageLoader(new ImageLoader.Builder(act.getApplicationContext())
				.okHttpClient(client.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
						.url(route(chain.request().url().toString())).build())).build())
				.build());
	}

	public static APICoordinator getInstance()
	{
		return instance;
	}

	/**
	 * The one server setting: with the system property norvario.server set, https://host/path?q is
	 * sent to {server}/host/path?q instead.
	 */
	public static String route(String url)
	{
		// The property is read on every call, so a change at runtime applies to later requests. An
		// unset or empty value returns url unchanged.
		String server = System.getProperty("norvario.server", "");
		if (server.isEmpty())
			return url;
		return server.replaceAll("/+$", "") + "/" + url.replaceFirst("^[a-zA-Z]+://", "");
	}

	public String getAppID()
	{
		return act.getString(R.string.app_id);
	}

	public void setLat(double lat)
	{
		this.lat = lat;
	}

	public void setLon(double lon)
	{
		this.lon = lon;
	}

	/**
	 * The app ID's request signature for now: a SHA-256 of app ID and time, with the time in seconds.
	 */
	public Pair<String, String> getHashAndTime()
	{
		// Seconds since the epoch as decimal text. The same string goes into the hash and into the
		// returned pair.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		try
		{
			StringBuilder hash = new StringBuilder();
			// The digest covers the UTF-8 bytes of the app ID followed directly by the time, with
			// no separator. Each byte becomes two lower-case hex digits, giving 64 characters.
			for (byte b : MessageDigest.getInstance("SHA-256").digest((getAppID() + time).getBytes(StandardCharsets.UTF_8)))
				hash.append(String.format("%02x", b));
			return new Pair<>(hash.toString(), time);
		}
		catch (NoSuchAlgorithmException e)
		{
			// SHA-256 is a required MessageDigest algorithm on the Java platform, so this only
			// wraps the checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * GET url with the query params, one header and, when given, the app ID as header "appID".
	 */
	public void GET(String url, ReturnDelegate<String> delegate, Pair<String, String> header,
			ArrayList<Pair<String, String>> params, String appID)
	{
		// HttpUrl.get throws IllegalArgumentException for a routed URL it cannot parse, before
		// anything is sent. params must not be null, and its pairs are encoded and appended after
		// any query already in url.
		HttpUrl.Builder query = HttpUrl.get(route(url)).newBuilder();
		for (Pair<String, String> param : params)
			query.addQueryParameter(param.first, param.second);
		Request.Builder request = new Request.Builder().url(query.build());
		// header() replaces an earlier value of the same name, so a header pair named appID is
		// overridden by the appID argument below.
		if (header != null)
			request.header(header.first, header.second);
		if (appID != null && !appID.isEmpty())
			request.header("appID", appID);
		send(request.build(), delegate);
	}

	/**
	 * POST the form params to url + path.
	 */
	@SafeVarargs
	public final void POST(String url, String path, ReturnDelegate<String> delegate, Pair<String, String>... params)
	{
		FormBody.Builder form = new FormBody.Builder();
		for (Pair<String, String> param : params)
			form.add(param.first, param.second);
		// url and path are joined as plain strings before routing, so the caller supplies the
		// slash between them, as submitFeedback's base URL ending in / does.
		send(new Request.Builder().url(route(url + path)).post(form.build()).build(), delegate);
	}

	/**
	 * POST with an empty body, the API key and the headers; the answer comes with its status line.
	 */
	public void POST(String url, ReturnDelegate<Pair<StatusLine, String>> delegate, Pair<String, String> apiKey,
			ArrayList<Pair<String, String>> headers)
	{
		// The empty form body makes this a POST with no content. apiKey must not be null, and a
		// header of the same name in headers replaces it.
		Request.Builder request = new Request.Builder().url(route(url)).post(new FormBody.Builder().build())
				.header(apiKey.first, apiKey.second);
		// A header without a value (the all-in-one login's "key" when continuing without an agency) is left out
		for (Pair<String, String> header : headers)
			if (header.second != null)
				request.header(header.first, header.second);
		// Unlike send, every HTTP status reaches receive, paired with its code and reason phrase;
		// only a network failure or a failed body read gives error.
		call(request.build(), new ReturnDelegate<Response>()
		{
			@Override
			public void receive(Response response)
			{
				try
				{
					// The status line always says HTTP/1.1. The body is read here on the worker
					// thread because call closes the response once receive returns.
					Pair<StatusLine, String> value = new Pair<>(new BasicStatusLine(HttpVersion.HTTP_1_1,
							response.code(), response.message()), response.body().string());
					main.post(() -> delegate.receive(value));
				}
				catch (IOException e)
				{
					// This calls the anonymous delegate's own error, which posts to the main
					// thread just as a network failure does.
					error(e.getMessage());
				}
			}

			@Override
			public void error(String error)
			{
				main.post(() -> delegate.error(error));
			}
		});
	}

	/**
	 * Sends the feedback form; the screen closes once it is delivered.
	 */
	public void submitFeedback(DevFeedbackFragment fragment, String email, String information, boolean contact)
	{
		// The loading view stays visible until an answer arrives, and both branches hide it again.
		act.startLoading();
		POST("https://api.appvendor.example/", "apps/feedback/", new ReturnDelegate<String>()
		{
			@Override
			public void receive(String value)
			{
				act.stopLoading();
				act.displayToast("Thank you for your feedback!");
				// Removes that screen wherever it is in the stack, and closes the host if it was
				// the last one.
				act.fragmentCoordinator.popBackStack(fragment);
			}

			@Override
			public void error(String error)
			{
				act.stopLoading();
				act.displayToast("Your feedback could not be sent. Please try again later.");
			}
		}, new Pair<>("appID", getAppID()), new Pair<>("email", email), new Pair<>("information", information),
				new Pair<>("contact", String.valueOf(contact)));
	}

	private void send(Request request, ReturnDelegate<String> delegate)
	{
		call(request, new ReturnDelegate<Response>()
		{
			@Override
			public void receive(Response response)
			{
				try
				{
					// The body is read before the status check, while the response is still open.
					// For a non-2xx status the body is dropped and only the code is reported, e.g.
					// a 404 gives error "HTTP 404".
					String body = response.body().string();
					if (response.isSuccessful())
						main.post(() -> delegate.receive(body));
					else
						error("HTTP " + response.code());
				}
				catch (IOException e)
				{
					error(e.getMessage());
				}
			}

			@Override
			public void error(String error)
			{
				main.post(() -> delegate.error(error));
			}
		});
	}

	private void call(Request request, ReturnDelegate<Response> delegate)
	{
		client.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				// getMessage may be null, and String.valueOf turns that into the text "null"
				// instead of passing null on.
				delegate.error(String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response)
			{
				// try-with-resources on the existing variable closes the response after receive,
				// so a delegate must read the body inside receive.
				try (response)
				{
					delegate.receive(response);
				}
			}
		});
	}

	/**
	 * A feed served as {"data": ...}.
	 */
	public static class Data<T>
	{
		public T data;
	}

	/**
	 * Feeds read through Retrofit; the argument is the file name under the base URL's public/.
	 */
	public interface API
	{
		/**
		 * encoded = true inserts the file name as given, so a value containing / reaches nested
		 * paths instead of being escaped as %2F.
		 */
		@GET("public/{file}")
		Observable<Data<AdsFeed>> getAdsFeed(@Path(value = "file", encoded = true) String file);

		@GET("public/{file}")
		Observable<Data<ChecklistFeed>> getChecklistFeed(@Path(value = "file", encoded = true) String file);

		@GET("public/{file}")
		Observable<Data<BoothTrackerFeed>> getConferenceBoothFeed(@Path(value = "file", encoded = true) String file);

		@GET("public/{file}")
		Observable<Data<EmergencyInfoFeed>> getEmergencyInfoFeed(@Path(value = "file", encoded = true) String file);
	}
}
