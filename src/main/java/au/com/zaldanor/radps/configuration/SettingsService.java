/*
 * Reads the app's settings once into a map and answers typed lookups on it, resolves service
 * endpoints through ConfigurationService, and builds delivery URLs. The constructor loads the map,
 * registers a network-change handler and queues a background refresh of the endpoints. After a
 * successful fetch that refresh removes the handler, so later network changes fetch nothing more.
 * The preview and push flags are worked out on first use and then cached. Delivery URLs come
 * either from a live endpoint lookup that can throw IOException, or from the cached endpoints,
 * which return null rather than throwing.
 */
package au.com.zaldanor.radps.configuration;

import android.content.Context;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.model.enums.Marketplace;
import au.com.zaldanor.radps.signal.PropertyChange;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.utils.BackdoorUtils;
import au.com.zaldanor.radps.utils.HttpUtils;
import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.PreferencesService;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsService
{
  private LocalSettingsReader _localSettingsReader;
  private ConfigurationService _configurationService;
  private NetworkUtils _networkUtils;
  private BackgroundExecutor _backgroundExecutor;
  private HttpUtils _httpUtils;
  private PreferencesService _preferencesService;

  /**
   * Keys are path-like strings such as "Endpoints/ConfigurationService"; getString casts each
   * value to String, so a value of another type makes it throw ClassCastException.
   */
  private Map<String, Object> _settings;
  /**
   * Null means the value has not been worked out yet; after the first call these flags never
   * change for the life of the service.
   */
  private Boolean _isPreview = null;
  private Boolean _isPushEnabled = null;

  @Inject
  public SettingsService(final LocalSettingsReader localSettingsReader,
                         final BackgroundExecutor backgroundExecutor,
                         final NetworkUtils networkUtils,
                         final BackdoorUtils backdoor,
                         final ConfigurationService configurationService,
                         final HttpUtils httpUtils,
                         final PreferencesService preferencesService)
  {
    this._localSettingsReader = localSettingsReader;
    this._configurationService = configurationService;
    this._networkUtils = networkUtils;
    this._backgroundExecutor = backgroundExecutor;
    this._httpUtils = httpUtils;
    this._preferencesService = preferencesService;

    // The map must be loaded before isPreview runs at the end of the constructor, because
    // isPreview reads ShowUnpublishedContent from it.
    this._settings = _localSettingsReader.getSettings();

    // The handler is registered before the refresh is queued so that a successful first fetch can
    // remove it. In the other order the refresh could finish first, its remove would find nothing,
    // and the handler would then stay attached.
    _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
    _backgroundExecutor.execute(_refreshEndpointsRunnable);

    // HttpUtils gets the preview flag only once, which holds because isPreview caches its result.
    _httpUtils.setIsPreview(isPreview());
  }

  public String getString(String path)
  {
    return (String) _settings.get(path);
  }

  public Integer getInteger(String path)
  {
    // Ints.tryParse returns null rather than throwing: "42" gives 42, while "4.2" or "3000000000",
    // which overflows int, give null, the same as a missing key.
    final String stringValue = getString(path);
    Integer intValue = null;
    if(stringValue != null)
      intValue = Ints.tryParse(stringValue);
    return intValue;
  }

  public Long getLong(String path)
  {
    final String stringValue = getString(path);
    Long longValue = null;
    // Longs.tryParse returns null for text that is not a base-ten long or that overflows it.
    if(stringValue != null)
      longValue = Longs.tryParse(stringValue);
    return longValue;
  }

  public Boolean getBoolean(String path)
  {
    final String value = getString(path);
    Boolean booleanValue = null;
    if(value != null)
    {
      // Only "true" and "false" are recognised, in any letter case; text such as "yes" or "1"
      // yields null.
      if("true".equalsIgnoreCase(value))
        booleanValue = true;
      else if("false".equalsIgnoreCase(value))
        booleanValue = false;
    }

    return booleanValue;
  }

  public String getProjectId()
  {
    // In preflight mode the project comes from the stored "PreflightPublication" preference
    // instead of the bundled ProjectId setting.
    return MainApplication.isPreflight() ?
               _preferencesService.getString("PreflightPublication") :
               getString("ProjectId");
  }

  public String getConfigurationServiceUrl()
  {
    return getString("Endpoints/ConfigurationService");
  }

  public String getDeliveryEndpoint() throws IOException
  {
    // Each call asks ConfigurationService for the endpoint map, which can throw IOException. For
    // example, ShowUnpublishedContent "true" selects "preview_edge", and otherwise "edge" is used.
    return isPreview() ?
               _configurationService.getEndpoints(getConfigurationServiceUrl()).get("preview_edge") :
               _configurationService.getEndpoints(getConfigurationServiceUrl()).get("edge");
  }

  public String getCachedDeliveryEndpoint()
  {
    // Uses only the endpoints ConfigurationService has already cached, so no IOException is
    // declared; the ui-thread URL builder depends on this.
    return isPreview() ?
               _configurationService.getCachedEndpoints().get("preview_edge") :
               _configurationService.getCachedEndpoints().get("edge");
  }

  public String getEntitlementEndpoint() throws IOException
  {
    return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("entitlement");
  }

  public String getLoggingEndpoint() throws IOException
  {
    return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("logging");
  }

  public String getAuthEndpoint() throws IOException
  {
    return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("amas");
  }

  public boolean isProduction()
  {
    // This throws NullPointerException if the ConfigurationService setting is missing. Lowercasing
    // makes the match ignore case, so a URL containing "Stage" counts as not production.
    String configUrl = getConfigurationServiceUrl().toLowerCase();
    return !configUrl.contains("stage") && !configUrl.contains("jupiter");
  }

  public String getPublicationHref()
  {
    // For example, project id "abc" on a tablet gives
    // "/publication/abc?deviceSegment=tablet_android".
    return "/publication/" + getProjectId() + "?deviceSegment=" + getSegmentName();
  }

  public String createDeliveryUrl(String relativePath) throws IOException
  {
    if(relativePath == null || relativePath.isEmpty())
      throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");

    // The endpoint is joined to relativePath with no separator added, so a leading slash has to
    // come from relativePath.
    String baseUrl = getDeliveryEndpoint();

    if(baseUrl == null)
      throw new IllegalStateException("The app doesn't appear to have a delivery endpoint!");

    return baseUrl + relativePath;
  }

  public String createDeliveryUrlOnUiThread(String relativePath)
  {
    if(relativePath == null || relativePath.isEmpty())
      throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");

    String baseUrl = getCachedDeliveryEndpoint();

    // Unlike the throwing variant, a missing cached endpoint yields null, so callers must handle
    // null.
    if(baseUrl == null)
      return null;

    return baseUrl + relativePath;
  }

  public String createDeliveryUrl(String currentPath, String relativePath) throws IOException
  {
    // A colon is taken to mean the path is already absolute, so it is returned unchanged. A path
    // starting with "/" goes to the delivery endpoint. Any other path is resolved against the
    // folder of currentPath: "/a/b/page.html" with "img.png" gives "/a/b/img.png". With no "/" in
    // currentPath, lastIndexOf gives -1, the base is empty, and the path comes back as it was.
    if(!relativePath.contains(":"))
    {
      if(relativePath.startsWith("/"))
      {
        relativePath = createDeliveryUrl(relativePath);
      }
      else
      {
        String basePath = currentPath.substring(0,
                                                currentPath.lastIndexOf("/") + 1);

        relativePath = basePath + relativePath;
      }
    }
    return relativePath;
  }

  public Marketplace getMarketplace()
  {
    Marketplace marketplace;
    try
    {
      // Only an exact, case-sensitive "GooglePlay" gives GOOGLE. A missing setting makes getString
      // return null, so equals throws, and the catch below turns that into NONE.
      if(getString("Marketplace").equals("GooglePlay"))
        marketplace = Marketplace.GOOGLE;
      else
        marketplace = Marketplace.NONE;
    }
    catch(Throwable e)
    {
      marketplace = Marketplace.NONE;
    }
    return marketplace;
  }

  public boolean isPreview()
  {
    if(_isPreview == null)
    {
      // Preflight mode always means preview. Otherwise a missing or unrecognised
      // ShowUnpublishedContent value counts as false.
      if(MainApplication.isPreflight())
      {
        _isPreview = true;
      }
      else
      {
        _isPreview = getBoolean("ShowUnpublishedContent");
        if(_isPreview == null)
          _isPreview = false;
      }
    }

    return _isPreview;
  }

  public boolean isPushEnabled()
  {
    if(_isPushEnabled == null)
    {
      Context appContext = MainApplication.getAppContext();
      Boolean devSettingPushEnabled = getBoolean("PushEnabled");
      String senderId = appContext.getString(R.string.senderId);
      String appId = appContext.getString(R.string.appId);

      // Push is on when PushEnabled is absent or true and both the senderId and appId string
      // resources are non-empty. For example, PushEnabled "false" turns it off whatever the
      // resources hold.
      _isPushEnabled = (devSettingPushEnabled == null || devSettingPushEnabled) &&
                               !Strings.isNullOrEmpty(senderId) &&
                               !Strings.isNullOrEmpty(appId);
    }
    return _isPushEnabled;
  }

  public String getSegmentName()
  {
    // Depends only on the device form factor; this name also goes into the publication href as
    // deviceSegment.
    return MainApplication.isTablet() ? "tablet_android" : "phone_android";
  }

  // Fetches the endpoints once online, then stops listening for network changes
  private final Runnable _refreshEndpointsRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      // Offline or after an IOException the handler stays registered, so the next network change
      // queues this runnable again and the fetch is retried.
      if(_networkUtils.isOnline())
      {
        try
        {
          _configurationService.getEndpoints(getConfigurationServiceUrl());
          _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
        }
        catch(IOException ignore)
        {

        }
      }
    }
  };

  /**
   * Each network change only queues the refresh on the background executor, keeping the endpoint
   * fetch off the thread that sends the signal.
   */
  private Signal.Handler<PropertyChange<NetworkUtils>> _networkChangeHandler =
      new Signal.Handler<PropertyChange<NetworkUtils>>()
      {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data)
        {
          _backgroundExecutor.execute(_refreshEndpointsRunnable);
        }
      };
}
