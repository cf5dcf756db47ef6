package com.norvario.core.base.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder that looks up its views in bindViews(), run when it is built.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder
{
	public BaseViewHolder(View itemView)
	{
		super(itemView);
		bindViews();
	}

	public abstract void bindViews();

	public <T extends View> T findViewById(int id)
	{
		return itemView.findViewById(id);
	}
}
