package au.com.zaldanor.radps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import au.com.zaldanor.radps.push.PushService;

import dagger.ObjectGraph;

/**
 * The app's Application: builds the Dagger object graph from {@link MainModule} and answers the
 * static look-ups of the app context, the current activity and the device kind.
 */
public class MainApplication extends Application
{
	private static MainApplication _application;
	private ObjectGraph _applicationGraph;
	private Activity _currentActivity;

	@Override
	public void onCreate()
	{
		super.onCreate();
		_application = this;
		_applicationGraph = ObjectGraph.create(new MainModule(this));
		// Static fields (CollectionChunks) must be set before the first instance exists.
		_applicationGraph.injectStatics();
		registerActivityLifecycleCallbacks(_activityTracker);
		// Reads the user's push choice; when opted in, this starts the registration with GCM.
		_applicationGraph.get(PushService.class).isUserOptedIn();
	}

	public static MainApplication getApplication()
	{
		return _application;
	}

	public ObjectGraph getApplicationGraph()
	{
		return _applicationGraph;
	}

	public static Context getAppContext()
	{
		return _application;
	}

	/**
	 * The activity in the foreground, or null when none is.
	 */
	public static Activity getCurrentActivity()
	{
		return _application._currentActivity;
	}

	public static boolean isPreflight()
	{
		return _application.getResources().getBoolean(R.bool.preflight);
	}

	public static boolean isTablet()
	{
		return _application.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static String getResourceString(int resId)
	{
		return _application.getString(resId);
	}

	private final ActivityLifecycleCallbacks _activityTracker = new ActivityLifecycleCallbacks()
	{
		@Override
		public void onActivityResumed(Activity activity)
		{
			_currentActivity = activity;
		}

		@Override
		public void onActivityPaused(Activity activity)
		{
			if (_currentActivity == activity)
				_currentActivity = null;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

		@Override
		public void onActivityStarted(Activity activity) {}

		@Override
		public void onActivityStopped(Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

		@Override
		public void onActivityDestroyed(Activity activity) {}
	};
}
