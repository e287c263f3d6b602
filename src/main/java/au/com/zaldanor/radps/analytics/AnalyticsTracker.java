package au.com.zaldanor.radps.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.provider.Settings;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.articlemodel.parser.OverlayType;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.utils.AlertUtils;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.PreferencesService;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton entry point for analytics. Every public track call wraps its data in an AnalyticsEvent
 * and passes it through sendMessageToLibrary, which is the only place an event reaches the library
 * handler.
 */
@Singleton
public class AnalyticsTracker
{	
    // Instance variables
	@Inject
	AlertUtils _alertUtils;    
	@Inject
	PreferencesService _preferencesService;	
	@Inject
	SettingsService _settingsService;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    DeviceUtils _deviceUtils;
	
	private AnalyticsEventHandler _analyticsHandler;
	/**
	 * Stays false until setPrivacyStatus runs, so isOptedIn reports false before then.
	 */
	private boolean _optInStatus = false;
	private boolean _isHandlerInitialized = false;
	/**
	 * Guards the lazy creation of _analyticsHandler so that two threads sending their first events
	 * at once create only one handler.
	 */
	private final Object _handlerLock = new Object();
	
	private AlertDialog _alertDialog;
		
    @Inject
	public AnalyticsTracker()
	{

    }
    
    public boolean isOptInDialogRequired()
    {
        boolean isRequired = false;
        
        // The dialog is needed only when the config flag is set, the app is not in preview, and no
        // choice is saved under preference_killswitch. A missing config value counts as false.
        Boolean confStatus = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        if(confStatus != null && confStatus == true && !_settingsService.isPreview())
        {
            Boolean savedOptInStatus = _preferencesService.getBoolean(R.string.preference_killswitch);
            if(savedOptInStatus == null)
            {
                // No saved choice yet, so the user has to be asked.
                isRequired = true;
            }
        }
        
        return isRequired;
    }
	
    /**
     * Sets the analytics opt-in status. Without an explicit choice the saved preference is used;
     * if there is none, tracking is off in preview and on otherwise.
     */
    public void setPrivacyStatus(Boolean userHasOptedIn)
    {
		// Precedence is an explicit argument, then the saved preference, then the default: off in
		// preview and on otherwise.
		if(userHasOptedIn == null)
		{
		    // If no parameter received, check preferences
	        Boolean savedOptInStatus = _preferencesService.getBoolean(R.string.preference_killswitch);
	        if(savedOptInStatus != null)
            {
                _optInStatus = savedOptInStatus;
            }
	        else
            {
	            if(_settingsService.isPreview())
	            {
	                // If in preview, no tracking
	                _optInStatus = false;
	            }
	            else  // Otherwise optIn status defaults to yes...
	            {
	                _optInStatus = true;
	            }
            }
		}
		else if(userHasOptedIn == true)
		{
		    _optInStatus = true;
		}
		else
		{
		    _optInStatus = false;
		}
		
        // The resolved status is always sent to the library, even when it has not changed.
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PRIVACY);
        event.configValue = _optInStatus;
        sendMessageToLibrary(event);
    }
    
    /**
     * Report OptIn status
     */
    public boolean isOptedIn()
    {
        return _optInStatus;
    }
	
	/** 
     * If setup for opt-in required then this shows the dialog.
     * 
     * @param activity - to access resources
     */
    public void showEnableUsageTrackerPrompt(Activity activity)
    {
		  
        // The dialog is built once and kept for the tracker's life. Later calls show that same
        // dialog again rather than building a new one.
        if(_alertDialog == null)
        {
	        AlertDialog.Builder builder = _alertUtils.createAlertBuilder();

	        // disable the alert when it is clicked off as we want
	        // the selection to be made by the user.
			builder.setTitle(activity.getResources().getString(R.string.usage_tracker_enable_tracking_title));
			builder.setMessage(activity.getResources().getString(R.string.usage_tracker_enable_tracking_message));
			builder.setPositiveButton(R.string.usage_tracker_enable_tracking_ok, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
				    // The choice is saved before the status is applied, so isOptInDialogRequired
				    // returns false from then on.
				    _preferencesService.setBoolean(R.string.preference_killswitch, true);
					setPrivacyStatus(true);
				}
			});
			
			builder.setNegativeButton(R.string.usage_tracker_enable_tracking_cancel, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
					_preferencesService.setBoolean(R.string.preference_killswitch, false);
					setPrivacyStatus(false);
				}
			});
			// With this set, the back key cannot dismiss the dialog, so one of the two buttons
			// must be pressed.
			builder.setCancelable(false);
			_alertDialog = builder.show();
        }
        else
        {
            if(!_alertDialog.isShowing())
            {
                _alertDialog.show();
            }
            else
            {
                // it's visible and therefore do nothing
            }
        }
    }

    /**
     * Return Tracking identifier if available else return visitorId
     * @return the tracking identifier, or the marketing cloud id
     */
    @SuppressWarnings("deprecation")
    public static String getTrackingIdentifier() 
    {
        // Falls back to the marketing cloud id. The result can still be null if neither is
        // available.
        String trackingIdentifier = Analytics.getTrackingIdentifier();
        if (trackingIdentifier == null) 
        {
            trackingIdentifier = Visitor.getMarketingCloudId();
        }
        return trackingIdentifier;
    }
	
    /**
     * Return Device identifier. In preflight this is the android id; otherwise the tracking identifier,
     * falling back to the android id if Analytics does not return one.
     */
    @SuppressLint("HardwareIds") // When this is called in preflight it needs just the device id.
    public String getDeviceId()
    {
        String deviceId;
        // Preflight always uses ANDROID_ID. Otherwise the tracking identifier is used first, with
        // ANDROID_ID as the fallback.
        if(MainApplication.isPreflight())
        {
            deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        else
        {
	        // Standard mechanism
	        deviceId = getTrackingIdentifier();
	        if (deviceId == null) 
	        {
	            deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	        }
        }
        return deviceId;
    }
	
    public void setPushIdentifier(String push)
    {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PUSH_IDENTIFIER);
        event.pushIdentifier = push;
        sendMessageToLibrary(event);        
    }
    
    public void trackAction(String actionName, Map<String, Object>... contextDatas)
    {
        // Called with no maps, Java passes an empty array, so data is an empty map, not null.
        Map<String, Object> data = combineMetrics(contextDatas);
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.ACTION, actionName, data);
        sendMessageToLibrary(event);
    }
    
    public void trackState(String stateName, String additionalStateName, Map<String, Object>... contextDatas)
    {
        Map<String, Object> data = combineMetrics(contextDatas);
        // The state name is written under both keys and overwrites any same keys from
        // contextDatas. It must not be null, since ConcurrentHashMap rejects null values.
        data.put("dps.state", stateName);
        data.put("dps.event", stateName);
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.STATE, stateName, data, additionalStateName);
        sendMessageToLibrary(event);
    }
    
    public void trackMedia(String eventName, Map<String, Object>... contextDatas)
    {
        Map<String, Object> data = combineMetrics(contextDatas);
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.MEDIA, eventName, data);
        sendMessageToLibrary(event);
    }
    
    public void trackApplicationLaunched(Context context)
    {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_LAUNCH);
        event.context = context;
        sendMessageToLibrary(event);
    }
    
    public void onActivityResume(Activity activity)
    {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_RESUME);
        event.activity = activity;
        sendMessageToLibrary(event);        
    }
    
    public void onActivityPause()
    {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_PAUSE);
        sendMessageToLibrary(event);
    }
    
    /**
     * Helper method to track URL Click Event
     * @param contextDatas
     */
    public void trackURLClick(String webUrl, UrlDestination type, Map<String, Object>... contextDatas)
    {
        Map<String, Object> contextData = combineMetrics(contextDatas);
        // This is null only when the varargs array itself is null. In that case the type defaults
        // to APPLICATION; otherwise the caller supplies dps.rich.type.
        if (null == contextData)
        {
            contextData = new ConcurrentHashMap<String, Object>();
            contextData.put("dps.rich.type", OverlayType.APPLICATION);
        }
        // webUrl and type must be non-null because ConcurrentHashMap rejects null values.
        contextData.put("dps.rich.url", webUrl);
        contextData.put("dps.rich.destination", type);
        trackAction("URLClick", contextData);
    }
    
    /**
     * Sends the given event to the Analytics library (via a handler)
     * @param event event to send
     */
    private void sendMessageToLibrary(AnalyticsEvent event)
    {
        synchronized(_handlerLock) 
        {
            if(_isHandlerInitialized == false)
            {
                _analyticsHandler = new AnalyticsEventHandler();
                _isHandlerInitialized = true;
            }
        }
        
        // Add network information        
        event.addNetwork(_networkUtils.isOnline());
        
        // Add orientation information
        event.addOrientation(_deviceUtils.getCurrentOrientation());
        
        if(event.eventData != null) {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s, data:%s",event.type, event.eventName, event.eventData.toString() );
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s with No Data",event.type, event.eventName);
        }
        
        // Send to handler. Build message around event.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = event;
        _analyticsHandler.sendMessage(msg);
    }
    
    /**
     * Combine Metrics into a Map<String,Object>.  If args is null a null will result.
     * Otherwise a map containing all metrics is returned.
     * @param args Map of metrics to be combined.  Can be null.
     * @return a Map of the combine metrics or null;
     */
    public static Map<String, Object> combineMetrics(Map<String, Object>... args)
    {
        // Maps are merged in argument order, so later maps overwrite earlier keys. For example,
        // ({a=1}, {a=2}) gives {a=2}. Each map must be non-null and hold no null keys or values,
        // or putAll throws.
        Map<String, Object> contextData = null;
        if(args != null)
        {
            contextData = new ConcurrentHashMap<String, Object>();
            for(Map<String, Object> hashMap: args)
            {
                contextData.putAll(hashMap);
            }
        }
        return contextData;
    }
    
    /**
     * Destination of URL; its toString method gives the metric value.
     *
     */
    public enum UrlDestination
    {
        /**
         * The enum constant itself goes into the context data. These strings are what its toString
         * returns.
         */
        IN_APP_VIEWER("InAppViewer"),
        IN_DEVICE_BROWSER("InDeviceBrowser"),
        IN_WEB_VIEWER("InWebViewer");
        
        private String _destination;
        
        UrlDestination(String destination) 
        {
            _destination = destination;
        }

        @Override
        public String toString()
        {
            return _destination;
        }
    }
}
