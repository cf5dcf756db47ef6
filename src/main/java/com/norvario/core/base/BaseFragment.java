package com.norvario.core.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norvario.core.utility.OCVArgs;

import java.io.Serializable;
import java.util.Map;

/**
 * A screen of the app. Its factory stores the OCVArgs under "args" (through setArguments or the
 * field below); onCreate replaces {@link #arguments} with a Bundle of the OCVArgs entries, so the
 * screen reads its keys directly.
 */
public class BaseFragment extends Fragment
{
	public CoordinatorActivity mAct;

	/**
	 * Written by the factories before the fragment is added, read by the screen afterwards.
	 */
	public Bundle arguments;

	public Bundle savedInstanceState;

	public int layoutID;

	public String header;

	public boolean usesToolbar = true;

	public boolean extend = false;

	public int hash;

	public void setCoordinatorAct(CoordinatorActivity act)
	{
		mAct = act;
	}

	public CoordinatorActivity getCoordinatorAct()
	{
		return mAct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (mAct == null)
			mAct = (CoordinatorActivity) requireActivity();
		this.savedInstanceState = savedInstanceState;
		Bundle source = arguments != null ? arguments : getArguments();
		if (source != null && getArguments() == null)
			setArguments(source);
		arguments = new Bundle();
		if (source != null && source.get("args") instanceof OCVArgs)
		{
			for (Map.Entry<String, Object> entry : ((OCVArgs) source.get("args")).entrySet())
				arguments.putSerializable(entry.getKey(), (Serializable) entry.getValue());
		}
		else if (source != null)
			arguments.putAll(source);
		if (arguments.get("toolbar") instanceof Boolean)
			usesToolbar = (Boolean) arguments.get("toolbar");
		if (arguments.get("title") instanceof String)
			header = (String) arguments.get("title");
		if (arguments.get("extend") instanceof Boolean)
			extend = (Boolean) arguments.get("extend");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Identifies the screen by its header.
	 */
	public void setHash()
	{
		hash = String.valueOf(header).hashCode();
	}

	public void finishLoading()
	{
		mAct.stopLoading();
	}

	public <T extends View> T findViewById(int id)
	{
		return getView().findViewById(id);
	}
}
