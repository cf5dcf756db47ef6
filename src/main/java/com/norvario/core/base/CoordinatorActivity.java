package com.norvario.core.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.base.coordinators.LocationCoordinator;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.databinding.ActivityHostLayoutBinding;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.databinding.ToolbarLayoutBinding;
import com.norvario.core.features.push_3.Push3Handler;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.PushConfigObject;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.utility.OCVSnackbarPackage;

import java.util.List;
import java.util.Vector;

/**
 * The host of every screen: shows the host layout (toolbar, fragment area, loading view) and owns
 * the coordinators the screens work through, plus the app's colours and small UI helpers.
 */
public class CoordinatorActivity extends AppCompatActivity
{
	public static int appColor = Color.parseColor("#3F51B5");

	public TransactionCoordinator transactionCoordinator;
	public FragmentCoordinator fragmentCoordinator;
	public APICoordinator apiCoordinator;
	public LocationCoordinator locationCoordinator;
	public PermissionCoordinator permissionCoordinator;
	public NetworkCoordinator networkCoordinator;

	public List<String> languages;

	public final Vector<ExtraLifecycleDelegate> extraLifecycleDelegates = new Vector<>();

	protected ActivityHostLayoutBinding binding;

	private Integer navBarColor;
	private Integer navBarTextColor;
	private String manifestKey;
	private boolean loadingBlocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		binding = ActivityHostLayoutBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		transactionCoordinator = new TransactionCoordinator(this);
		fragmentCoordinator = new FragmentCoordinator(this);
		apiCoordinator = new APICoordinator(this);
		permissionCoordinator = new PermissionCoordinator(this);
		locationCoordinator = new LocationCoordinator(this);
		networkCoordinator = new NetworkCoordinator(this);
		setSupportActionBar(binding.toolbarRoot.getRoot());
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		binding.toolbarRoot.toolbarBack.setOnClickListener(v -> onBackPressed());
		setTheme();
	}

	@Override
	protected void onDestroy()
	{
		networkCoordinator.stopThreads();
		// dialogs go with the activity that shows them
		OCVDialog.dismissAll();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		if (fragmentCoordinator.getFragStack().isEmpty())
			super.onBackPressed();
		else
			fragmentCoordinator.popBackStack();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 41 || requestCode == 42)
			locationCoordinator.getLocation();
		for (ExtraLifecycleDelegate delegate : new Vector<>(extraLifecycleDelegates))
			delegate.onPermissions(requestCode, permissions, grantResults);
	}

	/**
	 * Push for the opened manifest: loads this device's push token. After a login (registerPush),
	 * the channel the agency manifest's pushConfig names is attached to the department chosen in
	 * the all-in-one list and registered; a login without a chosen department registers nothing.
	 */
	public void ocvSetup(boolean registerPush)
	{
		Push3Handler.loadToken(this);
		if (!registerPush || !(this instanceof ManifestActivity))
			return;
		ManifestActivity act = (ManifestActivity) this;
		PushConfigObject push = act.getManifest().getPushConfig();
		if (push != null)
		{
			act.attachPushChannelNameToDepartment(act.currentDepartment, push.getPushChannelName());
			act.addPushRegistration(act.currentDepartment);
		}
	}

	/* Loading */

	public void startLoading()
	{
		runOnUiThread(() -> {
			if (!loadingBlocked)
				binding.loadingView.setVisibility(View.VISIBLE);
		});
	}

	public void stopLoading()
	{
		runOnUiThread(() -> {
			if (!loadingBlocked)
				binding.loadingView.setVisibility(View.GONE);
		});
	}

	public boolean isLoading()
	{
		return binding.loadingView.getVisibility() == View.VISIBLE;
	}

	public void blockLoadingChanges()
	{
		loadingBlocked = true;
	}

	public void unblockLoadingChanges()
	{
		loadingBlocked = false;
	}

	/* Messages */

	public void displayToast(String message)
	{
		runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
	}

	/**
	 * A snackbar; with a package it stays until its action is taken or it is swiped away.
	 */
	public void displaySnackbar(String message, OCVSnackbarPackage snackbarPackage)
	{
		runOnUiThread(() -> {
			Snackbar snackbar = Snackbar.make(binding.coordinatorLayout, message,
					snackbarPackage == null ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);
			if (snackbarPackage != null)
			{
				snackbar.setAction(snackbarPackage.actionText, v -> snackbarPackage.action.run());
				if (snackbarPackage.onDismiss != null)
					snackbar.addCallback(new Snackbar.Callback()
					{
						@Override
						public void onDismissed(Snackbar bar, int event)
						{
							if (event != DISMISS_EVENT_ACTION)
								snackbarPackage.onDismiss.run();
						}
					});
			}
			snackbar.show();
		});
	}

	/**
	 * Tells the user for a few seconds that the screen shows cached content.
	 */
	public void showCacheMessage()
	{
		runOnUiThread(() -> {
			binding.cacheMessage.setVisibility(View.VISIBLE);
			binding.cacheShadow.setVisibility(View.VISIBLE);
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				binding.cacheMessage.setVisibility(View.GONE);
				binding.cacheShadow.setVisibility(View.GONE);
			}, 4000);
		});
	}

	public void share(String subject, String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "Share"));
	}

	public void shareWithImage(String text, Uri image)
	{
		Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, image);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, "Share"));
	}

	/* Toolbar */

	public void setToolbar(String title, Drawable icon)
	{
		setToolbar(title, icon, fragmentCoordinator.getFragStack().size() > 1);
	}

	/**
	 * Shows the toolbar with a title, or with the image when the title is an image URL, an
	 * optional icon, and a back button when showBack.
	 */
	public void setToolbar(String title, Drawable icon, boolean showBack)
	{
		ToolbarLayoutBinding toolbar = binding.toolbarRoot;
		toolbar.getRoot().setVisibility(View.VISIBLE);
		boolean image = title != null && title.startsWith("http");
		toolbar.toolbarTitle.setText(image ? "" : title);
		if (image)
			Glide.with(this).load(title).into(toolbar.toolbarIcon);
		else if (icon != null)
			toolbar.toolbarIcon.setImageDrawable(icon);
		toolbar.toolbarIcon.setVisibility(image || icon != null ? View.VISIBLE : View.GONE);
		toolbar.toolbarBack.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
	}

	/* Colours */

	public int getAppColor()
	{
		return appColor;
	}

	public void setAppColor(int color)
	{
		appColor = color;
	}

	/**
	 * Colours the toolbar after the nav bar colour (the app colour by default) and the status bar
	 * a shade darker than the app colour.
	 */
	public void setTheme()
	{
		int text = navBarTextColor != null ? navBarTextColor
				: (isLightColor(getNavBarColor()) ? Color.BLACK : Color.WHITE);
		binding.toolbarRoot.getRoot().setBackgroundColor(getNavBarColor());
		binding.toolbarRoot.toolbarTitle.setTextColor(text);
		binding.toolbarRoot.toolbarBack.setColorFilter(text);
		setStatusBarColor(ColorUtils.blendARGB(appColor, Color.BLACK, 0.2f));
	}

	public void setStatusBarColor(int color)
	{
		getWindow().setStatusBarColor(color);
	}

	public int getNavBarColor()
	{
		return navBarColor != null ? navBarColor : appColor;
	}

	public void setNavBarColor(String hex)
	{
		if (isNotNullOrEmpty(hex))
			navBarColor = Color.parseColor(hex);
	}

	public void setNavBarTextColor(String hex)
	{
		if (isNotNullOrEmpty(hex))
			navBarTextColor = Color.parseColor(hex);
	}

	/**
	 * Black or white, whichever reads on the app colour.
	 */
	public String getContrastColorHex()
	{
		return isLightColor(appColor) ? "#000000" : "#FFFFFF";
	}

	public boolean isLightColor(int color)
	{
		return ColorUtils.calculateLuminance(color) > 0.5;
	}

	/**
	 * Tints the view's background (keeping its shape) with the app colour.
	 */
	public void updateBGToAppColor(View view)
	{
		if (view.getBackground() != null)
			view.getBackground().mutate().setTint(appColor);
		else
			view.setBackgroundColor(appColor);
	}

	/* Helpers */

	public SharedPreferences getPreferences()
	{
		return getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public String getManifestKey()
	{
		return manifestKey;
	}

	public void setManifestKey(String manifestKey)
	{
		this.manifestKey = manifestKey;
	}

	public boolean isNullOrEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	public boolean isNotNullOrEmpty(String s)
	{
		return !isNullOrEmpty(s);
	}

	public int getDP(int dp)
	{
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	public void hideKeyboard()
	{
		View focus = getCurrentFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
	}

	/**
	 * How long ago a time in epoch seconds was, as a count and a unit ("5 minutes", "1 day") that
	 * callers follow with " ago", or "Just now" for under a minute.
	 */
	public String getTimeDifference(long seconds)
	{
		long diff = System.currentTimeMillis() / 1000L - seconds;
		String[] units = {"minute", "hour", "day", "week", "month", "year"};
		long[] lengths = {60L, 3600L, 86400L, 604800L, 2592000L, 31536000L};
		int i = lengths.length - 1;
		while (i >= 0 && diff < lengths[i]) i--;
		if (i < 0) return "Just now";
		long count = diff / lengths[i];
		return count + " " + units[i] + (count == 1 ? "" : "s");
	}

	/**
	 * Sizes a carousel to the screen width times ratio in height.
	 */
	public void setCarouselRatio(View carousel, double ratio)
	{
		carousel.getLayoutParams().height = (int) (getResources().getDisplayMetrics().widthPixels * ratio);
		carousel.requestLayout();
	}

	/**
	 * HTML as displayable text.
	 */
	public CharSequence escapeHtml(String html)
	{
		return HtmlCompat.fromHtml(String.valueOf(html), HtmlCompat.FROM_HTML_MODE_LEGACY);
	}
}
