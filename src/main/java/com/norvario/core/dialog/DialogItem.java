package com.norvario.core.dialog;

/**
 * One choice of a list dialog: its label and what it runs.
 */
public class DialogItem
{
	public final String title;
	public final Runnable action;

	public DialogItem(String title, Runnable action)
	{
		this.title = title;
		this.action = action;
	}
}
