package au.com.zaldanor.radps.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import au.com.zaldanor.radps.model.enums.Orientation;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about the device and the app install: version, orientation, screen insets, density and
 * accessibility. Only one instance is kept per object graph.
 */
@Singleton
public class DeviceUtils
{
	private final Context _context;

	@Inject
	public DeviceUtils(Context context)
	{
		_context = context;
	}

	/**
	 * The versionName of the installed app.
	 */
	public String getMarketingVersion()
	{
		try
		{
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}

	public Orientation getCurrentOrientation()
	{
		return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
				Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}

	/**
	 * The screen density as a percentage of the baseline 160 dpi, e.g. 200 on an xhdpi screen: images
	 * sized in dp are requested at this percentage.
	 */
	public int getImageSizePercent()
	{
		return Math.round(_context.getResources().getDisplayMetrics().density * 100);
	}

	/**
	 * In pixels; 0 when the system declares no status bar height.
	 */
	public int getStatusBarHeight()
	{
		Resources resources = _context.getResources();
		int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
	}

	/**
	 * The height in pixels of an on-screen navigation bar along the bottom edge, or 0 when there is none.
	 */
	public int getSoftNavigationBarHeight()
	{
		Point real = new Point();
		Point usable = new Point();
		getScreenSizes(real, usable);
		return Math.max(0, real.y - usable.y);
	}

	/**
	 * The width in pixels of an on-screen navigation bar along the side edge (phones in landscape), or 0
	 * when there is none.
	 */
	public int getSoftNavigationBarWidth()
	{
		Point real = new Point();
		Point usable = new Point();
		getScreenSizes(real, usable);
		return Math.max(0, real.x - usable.x);
	}

	/**
	 * True when a screen reader that explores by touch, such as TalkBack, is on.
	 */
	public boolean isTalkbackEnabled()
	{
		AccessibilityManager manager = (AccessibilityManager) _context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
	}

	/**
	 * The whole display, and the part of it left to apps once the system decorations are taken off.
	 */
	private void getScreenSizes(Point real, Point usable)
	{
		Display display = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getRealSize(real);
		display.getSize(usable);
	}
}
