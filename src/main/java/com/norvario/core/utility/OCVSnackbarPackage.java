package com.norvario.core.utility;

/**
 * The action of a snackbar: its label, what it runs, and optionally what runs when the snackbar
 * goes away without the action being taken.
 */
public class OCVSnackbarPackage
{
	public final String actionText;
	public final Runnable action;
	public final Runnable onDismiss;

	public OCVSnackbarPackage(String actionText, Runnable action)
	{
		this(actionText, action, null);
	}

	public OCVSnackbarPackage(String actionText, Runnable action, Runnable onDismiss)
	{
		this.actionText = actionText;
		this.action = action;
		this.onDismiss = onDismiss;
	}
}
