package com.norvario.core.base.coordinators;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.manifest.runners.ManifestActionRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The stack of screens shown in the host's fragment_layout: the top one is visible, the ones below
 * are kept hidden until it is popped.
 */
public class FragmentCoordinator
{
	private final CoordinatorActivity act;

	private final Stack<Fragment> fragStack = new Stack<>();

	private final Map<Fragment, List<Runnable>> poppedListeners = new HashMap<>();

	public FragmentCoordinator(CoordinatorActivity act)
	{
		this.act = act;
	}

	public Stack<Fragment> getFragStack()
	{
		return fragStack;
	}

	public ManifestActionRunner getActionRunner()
	{
		return ManifestActionRunner.Companion.getInstance(act);
	}

	/**
	 * Shows fragment on top of the current screen; null is ignored.
	 */
	public void newFragment(Fragment fragment)
	{
		if (fragment == null)
			return;
		if (fragment instanceof BaseFragment && ((BaseFragment) fragment).mAct == null)
			((BaseFragment) fragment).setCoordinatorAct(act);
		act.hideKeyboard();
		FragmentTransaction transaction = act.getSupportFragmentManager().beginTransaction();
		if (!fragStack.isEmpty())
			transaction.hide(fragStack.peek());
		fragStack.push(fragment);
		transaction.add(R.id.fragment_layout, fragment).commitAllowingStateLoss();
	}

	/**
	 * Runs listener once fragment has been popped.
	 */
	public void addOnFragmentPoppedListener(Runnable listener, Fragment fragment)
	{
		poppedListeners.computeIfAbsent(fragment, f -> new ArrayList<>()).add(listener);
	}

	/**
	 * Pops the top screen; the host closes when none is left.
	 */
	public void popBackStack()
	{
		if (!fragStack.isEmpty())
			popBackStack(fragStack.peek());
	}

	/**
	 * Pops the top screen and keeps the host open even when none is left.
	 */
	public void popBackStackNoClose()
	{
		if (!fragStack.isEmpty())
			remove(fragStack.peek());
	}

	/**
	 * Removes fragment wherever it is in the stack; the host closes when none is left.
	 */
	public void popBackStack(Fragment fragment)
	{
		remove(fragment);
		if (fragStack.isEmpty())
			act.finish();
	}

	private void remove(Fragment fragment)
	{
		if (!fragStack.remove(fragment))
			return;
		act.hideKeyboard();
		FragmentTransaction transaction = act.getSupportFragmentManager().beginTransaction().remove(fragment);
		if (!fragStack.isEmpty())
			transaction.show(fragStack.peek());
		transaction.commitAllowingStateLoss();
		List<Runnable> listeners = poppedListeners.remove(fragment);
		if (listeners != null)
			for (Runnable listener : listeners)
				listener.run();
	}
}
