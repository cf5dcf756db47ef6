/*
 * Reports whether the device has a connected network, and keeps a list of background threads so
 * they can be interrupted together. addThread drops finished threads before adding, so the list
 * holds only live work plus the new thread. stopThreads interrupts each listed thread and empties
 * the list.
 */
package com.norvario.core.base.coordinators;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvario.core.base.CoordinatorActivity;

import java.util.Vector;

/**
 * Network state, and the background threads the screens start, interrupted when the host goes.
 */
public class NetworkCoordinator
{
	private final CoordinatorActivity act;

	private final Vector<Thread> threads = new Vector<>();

	public NetworkCoordinator(CoordinatorActivity act)
	{
		this.act = act;
	}

	public boolean checkInternet()
	{
		NetworkInfo info = ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// When there is no active network, it counts as offline.
		return info != null && info.isConnected();
	}

	public void addThread(Thread thread)
	{
		threads.removeIf(t -> !t.isAlive());
		threads.add(thread);
	}

	public void stopThreads()
	{
		for (Thread thread : threads)
			thread.interrupt();
		threads.clear();
	}
}
