package au.com.zaldanor.radps.configuration;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.utils.HttpUtils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Fetches the server endpoints (edge, preview_edge, entitlement, logging, amas) from the configuration
 * service and keeps the last answer. Only one instance is kept per object graph.
 */
@Singleton
public class ConfigurationService
{
  private final HttpUtils _httpUtils;
  private final JsonFactory _jsonFactory;

  /**
   * Held while fetching, so that concurrent first calls make one request. Readers of the cache do not
   * take it, so the UI thread never waits for the network.
   */
  private final Object _fetchLock = new Object();

  /**
   * The endpoints and the configuration URL they came from, replaced together.
   */
  private volatile Map<String, String> _endpoints = Collections.emptyMap();
  private volatile String _endpointsUrl = null;

  @Inject
  public ConfigurationService(HttpUtils httpUtils, JsonFactory jsonFactory)
  {
    _httpUtils = httpUtils;
    _jsonFactory = jsonFactory;
  }

  /**
   * The endpoints from the given configuration service. The first call for a URL does a blocking GET
   * (so not on the UI thread); later calls return the cached answer. The answer must be a JSON object
   * of endpoint name to URL; other values in it are ignored.
   *
   * @throws IOException when the request fails, the status is not 2xx or the body is not a JSON object
   */
  public Map<String, String> getEndpoints(String configurationServiceUrl) throws IOException
  {
    synchronized(_fetchLock)
    {
      if(configurationServiceUrl.equals(_endpointsUrl))
        return _endpoints;
      return fetchEndpoints(configurationServiceUrl);
    }
  }

  /**
   * The endpoints of the last successful fetch, without I/O; empty (never null) before the first.
   */
  public Map<String, String> getCachedEndpoints()
  {
    return _endpoints;
  }

  private Map<String, String> fetchEndpoints(String configurationServiceUrl) throws IOException
  {
    Request request = _httpUtils.createRequestBuilder()
                                .url(configurationServiceUrl)
                                .build();
    request = _httpUtils.addMimeType(request, "application/json");
    Response response = _httpUtils.getHttpClient().newCall(request).execute();
    ResponseBody body = response.body();
    try
    {
      if(!response.isSuccessful())
        throw new IOException("Configuration service answered " + response.code() + " for " + configurationServiceUrl);

      Map<String, String> endpoints = new HashMap<String, String>();
      try (JsonParser parser = _jsonFactory.createParser(body.byteStream()))
      {
        if(parser.nextToken() != JsonToken.START_OBJECT)
          throw new IOException("Configuration service answer is not a JSON object");
        while(parser.nextToken() != JsonToken.END_OBJECT)
        {
          String name = parser.getCurrentName();
          JsonToken token = parser.nextToken();
          if(token == JsonToken.VALUE_STRING)
            endpoints.put(name, parser.getText());
          else
            parser.skipChildren();
        }
      }

      _endpoints = Collections.unmodifiableMap(endpoints);
      _endpointsUrl = configurationServiceUrl;
      DpsLog.d(DpsLogCategory.DELIVERY, "Endpoints from %s: %s", configurationServiceUrl, endpoints);
      return _endpoints;
    }
    finally
    {
      body.close();
    }
  }
}
