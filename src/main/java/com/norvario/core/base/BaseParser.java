package com.norvario.core.base;

import android.os.AsyncTask;

import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads and parses a feed in the background: preExecute runs first on the caller's thread,
 * inBackground and parse() on a worker, and postExecute receives the result on the main thread.
 */
public abstract class BaseParser<T> extends AsyncTask<Void, Void, Vector<T>>
{
	private static final OkHttpClient client = new OkHttpClient();

	private final Delegate preExecute;
	private final Delegate inBackground;
	private final ReturnDelegate<Vector<T>> postExecute;
	private final String url;

	protected BaseParser(Delegate preExecute, Delegate inBackground, ReturnDelegate<Vector<T>> postExecute, String url)
	{
		this.preExecute = preExecute;
		this.inBackground = inBackground;
		this.postExecute = postExecute;
		this.url = url;
	}

	public abstract Vector<T> parse(String url);

	@Override
	protected void onPreExecute()
	{
		if (preExecute != null)
			preExecute.execute();
	}

	@Override
	protected Vector<T> doInBackground(Void... voids)
	{
		if (inBackground != null)
			inBackground.execute();
		return parse(url);
	}

	@Override
	protected void onPostExecute(Vector<T> result)
	{
		if (postExecute != null)
			postExecute.receive(result);
	}

	/**
	 * The body of a GET of url; throws UncheckedIOException when the server cannot be reached or answers an error.
	 */
	protected String getSourceString(String url)
	{
		try (Response response = client.newCall(new Request.Builder().url(APICoordinator.route(url)).build()).execute())
		{
			if (!response.isSuccessful())
				throw new IOException("HTTP " + response.code() + " for " + url);
			return response.body().string();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
