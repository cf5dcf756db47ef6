/*
 * Gives a RecyclerView a list, with a text filter over it. items is what the view shows, and
 * allItems keeps the full list from the constructor or setItems(). filter() rebuilds items from
 * allItems with inFilter(), then calls onEmpty() or onNonEmpty() before refreshing. Subclasses
 * create holders and fill each row through onBind().
 */
package com.norvario.core.base.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * An adapter over a list that attaches itself to the RecyclerView it is given. {@link #items} is
 * the list shown; filter() narrows it with inFilter().
 */
public abstract class BaseAdapter<VH extends BaseViewHolder, T> extends RecyclerView.Adapter<VH>
{
	private final Context context;
	private final int layoutRes;
	protected List<T> items;
	/**
	 * The full list that filter() reads from. Only the constructor and setItems() replace it.
	 */
	private List<T> allItems;

	public BaseAdapter(Context context, RecyclerView host, List<T> items, int layoutRes)
	{
		this.context = context;
		this.layoutRes = layoutRes;
		this.items = items;
		// Both fields point at the same list at first, and an empty filter points items back at
		// it.
		this.allItems = items;
		if (host != null)
			host.setAdapter(this);
	}

	protected abstract VH instantiateViewHolder(ViewGroup parent, int viewType);

	public abstract void onBind(VH holder, T item, int position);

	protected boolean inFilter(T item, String filter)
	{
		// The default match is a case-insensitive substring test on toString(), so an item showing
		// "Main Street" matches "STREET".
		return String.valueOf(item).toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH));
	}

	protected void onEmpty() {}

	protected void onNonEmpty() {}

	public View getView(ViewGroup parent)
	{
		return LayoutInflater.from(context).inflate(layoutRes, parent, false);
	}

	public void setItems(List<T> items)
	{
		this.items = items;
		this.allItems = items;
		notifyDataSetChanged();
	}

	public void filter(String filter)
	{
		if (filter == null || filter.isEmpty())
			items = allItems;
		else
		{
			// A new list, so filtering never removes entries from allItems.
			items = new Vector<>();
			for (T item : allItems)
				if (inFilter(item, filter))
					items.add(item);
		}
		// The empty and non-empty hooks run on every filter call, including a cleared filter.
		if (items.isEmpty())
			onEmpty();
		else
			onNonEmpty();
		notifyDataSetChanged();
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// the holder's constructor has run bindViews() already
		return instantiateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(VH holder, int position)
	{
		onBind(holder, items.get(position), position);
	}

	@Override
	public int getItemCount()
	{
		// A null list shows no rows.
		return items == null ? 0 : items.size();
	}
}
