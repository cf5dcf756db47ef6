package com.norvario.core.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvario.core.R;
import com.norvario.core.transactions.ExtraLifecycleDelegate;

/**
 * A screen with a layout: setLayoutID() names it, onViewInflated() fills it. A screen on the
 * fragment coordinator's stack shows the host toolbar with its header when it uses the toolbar,
 * and hides it otherwise.
 */
public abstract class OCVFragment extends BaseFragment implements View.OnClickListener
{
	public abstract void setLayoutID();

	public abstract void onViewInflated();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setLayoutID();
		return inflater.inflate(layoutID, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		updateToolbar();
		onViewInflated();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
			updateToolbar();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (this instanceof ExtraLifecycleDelegate && !mAct.extraLifecycleDelegates.contains(this))
			mAct.extraLifecycleDelegates.add((ExtraLifecycleDelegate) this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mAct.extraLifecycleDelegates.remove(this);
	}

	@Override
	public void onClick(View v) {}

	private void updateToolbar()
	{
		if (!mAct.fragmentCoordinator.getFragStack().contains(this))
			return;
		if (usesToolbar)
			mAct.setToolbar(header, null);
		else
			mAct.findViewById(R.id.toolbar_root).setVisibility(View.GONE);
	}
}
