package au.com.zaldanor.radps.entitlement;

import android.content.Context;

import au.com.zaldanor.radps.analytics.AnalyticsTracker;
import au.com.zaldanor.radps.auth.AuthenticationProvider;
import au.com.zaldanor.radps.configuration.ConfigurationService;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.HttpUtils;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Asks the entitlement service which products this device and user may read, and keeps the
 * answers: entitlements (granted, with the signed access ticket that protected downloads send) and
 * non-entitlements (not granted). Look-ups (getExistingEntitlement) use only what is kept; the
 * refresh methods do blocking network calls, so they run in operations or on the background
 * executor.
 * <p/>
 * The service's API (JSON over HTTP; {entitlement} is the "entitlement" endpoint of the
 * configuration, SettingsService.getEntitlementEndpoint()):
 * <pre>
 * POST {entitlement}/entitlements    Content-Type: application/json
 *      {"projectId": "P", "deviceId": "D", "authToken": "T", "productIds": ["p1", "p2"]}
 *      deviceId is AnalyticsTracker.getDeviceId() (the "uuid" of the web sign-in page, which links
 *      the device to an account); authToken is the native sign-in's token, left out when no one is
 *      signed in.
 *   200 {"entitlements": [
 *          {"productId": "p1", "entitled": true, "signature": "S", "signingKeyId": "K", "accessTicket": "A"},
 *          {"productId": "p2", "entitled": false}]}
 *      A product asked about but missing from the answer is not granted.
 * Web sign-in page: {entitlement}/webauth{?uuid,bundleId,bundleVersion,redirectUrl} (a URI template,
 *      expanded by WebViewAuthenticationFragment). When done, the page redirects to redirectUrl with
 *      errorCode (empty on success, "user_cancelled", "error"...), errorMessage and requestId.
 * </pre>
 */
@Singleton
public class EntitlementService
{
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final String WEB_AUTHENTICATION_PATH = "/webauth{?uuid,bundleId,bundleVersion,redirectUrl}";

	private final Context _context;
	private final SettingsService _settingsService;
	private final ConfigurationService _configurationService;
	private final HttpUtils _httpUtils;
	private final JsonFactory _jsonFactory;
	private final AuthenticationProvider _authenticationProvider;
	private final AnalyticsTracker _analyticsTracker;
	private final ThreadUtils _threadUtils;

	/**
	 * Answers by product id. Guarded by itself, as is _knownProductIds.
	 */
	private final Map<String, Entitlement> _entitlements = new HashMap<String, Entitlement>();
	/**
	 * Every product id asked about, so that refreshIntegrators can ask again for all of them.
	 */
	private final Set<String> _knownProductIds = new LinkedHashSet<String>();

	private final SignalFactory.SignalImpl<List<String>> _entitlementsChangedSignal;

	@Inject
	public EntitlementService(Context context, SettingsService settingsService,
			ConfigurationService configurationService, HttpUtils httpUtils, JsonFactory jsonFactory,
			AuthenticationProvider authenticationProvider, AnalyticsTracker analyticsTracker,
			ThreadUtils threadUtils, SignalFactory signalFactory)
	{
		_context = context;
		_settingsService = settingsService;
		_configurationService = configurationService;
		_httpUtils = httpUtils;
		_jsonFactory = jsonFactory;
		_authenticationProvider = authenticationProvider;
		_analyticsTracker = analyticsTracker;
		_threadUtils = threadUtils;
		_entitlementsChangedSignal = signalFactory.createSignal();
	}

	/**
	 * Dispatched on the UI thread with the product ids that became entitled.
	 */
	public Signal<List<String>> getEntitlementsChangedSignal()
	{
		return _entitlementsChangedSignal;
	}

	/**
	 * The kept answer for any of the product ids, without network I/O: an entitlement if one of
	 * them is granted, else a non-entitlement if one is known, else null.
	 */
	public Entitlement getExistingEntitlement(List<String> productIds)
	{
		Entitlement found = null;
		synchronized (_entitlements)
		{
			for (String productId : productIds)
			{
				Entitlement entitlement = _entitlements.get(productId);
				if (entitlement != null && entitlement.isEntitlement())
				{
					return entitlement;
				}
				if (found == null)
				{
					found = entitlement;
				}
			}
		}
		return found;
	}

	/**
	 * Asks the entitlement service about the element's product ids and keeps the answers, so the
	 * paywall knows what is granted and what is still on offer. Does nothing for an element without
	 * product ids.
	 */
	public void refreshOffers(ContentElement<?> element) throws IOException
	{
		refresh(element.getProductIds());
	}

	/**
	 * Forgets the non-entitlements, so products not granted before are asked about again (after a
	 * sign-in may have changed them).
	 */
	public void clearNonEntitlements()
	{
		synchronized (_entitlements)
		{
			List<String> notGranted = new ArrayList<String>();
			for (Entitlement entitlement : _entitlements.values())
			{
				if (!entitlement.isEntitlement())
				{
					notGranted.add(entitlement.getProductId());
				}
			}
			_entitlements.keySet().removeAll(notGranted);
		}
	}

	/**
	 * Forgets every answer, granted or not (after signing out).
	 */
	public void clearEntitlements()
	{
		synchronized (_entitlements)
		{
			_entitlements.clear();
		}
	}

	/**
	 * Asks the entitlement service again about every product id asked about so far, for the
	 * account now linked to this device (after the web sign-in).
	 */
	public void refreshIntegrators() throws IOException
	{
		List<String> productIds;
		synchronized (_entitlements)
		{
			productIds = new ArrayList<String>(_knownProductIds);
		}
		refresh(productIds);
	}

	/**
	 * The app's id for the web sign-in page: its package name.
	 */
	public String getBundleId()
	{
		return _context.getPackageName();
	}

	/**
	 * The web sign-in page as a URI template with the variables uuid, bundleId, bundleVersion and
	 * redirectUrl; built from the entitlement endpoint the app already knows, so it needs no network
	 * I/O; null while the configuration has not been fetched yet.
	 */
	public String getWebAuthenticationBaseURL()
	{
		String endpoint = _configurationService.getCachedEndpoints().get("entitlement");
		return endpoint != null ? endpoint + WEB_AUTHENTICATION_PATH : null;
	}

	/**
	 * Asks about the product ids, keeps the answers and announces the newly granted ones.
	 */
	private void refresh(List<String> productIds) throws IOException
	{
		if (productIds.isEmpty())
		{
			return;
		}
		synchronized (_entitlements)
		{
			_knownProductIds.addAll(productIds);
		}

		Map<String, Entitlement> answers = requestEntitlements(productIds);

		final List<String> newlyGranted = new ArrayList<String>();
		synchronized (_entitlements)
		{
			for (String productId : productIds)
			{
				Entitlement entitlement = answers.get(productId);
				if (entitlement == null)
				{
					entitlement = new Entitlement(productId, false, null, null, null);
				}
				Entitlement previous = _entitlements.put(productId, entitlement);
				if (entitlement.isEntitlement() && (previous == null || !previous.isEntitlement()))
				{
					newlyGranted.add(productId);
				}
			}
		}
		DpsLog.d(DpsLogCategory.ENTITLEMENT, "Entitlements for %s: %s", productIds, answers.values());

		if (!newlyGranted.isEmpty())
		{
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					_entitlementsChangedSignal.dispatch(newlyGranted);
				}
			});
		}
	}

	/**
	 * POSTs the request described in the class comment and reads the answers by product id.
	 */
	private Map<String, Entitlement> requestEntitlements(List<String> productIds) throws IOException
	{
		StringWriter json = new StringWriter();
		JsonGenerator generator = _jsonFactory.createGenerator(json);
		generator.writeStartObject();
		generator.writeStringField("projectId", _settingsService.getProjectId());
		generator.writeStringField("deviceId", _analyticsTracker.getDeviceId());
		String authToken = _authenticationProvider.getAuthToken();
		if (authToken != null)
		{
			generator.writeStringField("authToken", authToken);
		}
		generator.writeArrayFieldStart("productIds");
		for (String productId : productIds)
		{
			generator.writeString(productId);
		}
		generator.writeEndArray();
		generator.writeEndObject();
		generator.close();

		URL url = new URL(_settingsService.getEntitlementEndpoint() + "/entitlements");
		Request request = _httpUtils.createRequestBuilder()
				.url(url)
				.post(RequestBody.create(JSON, json.toString()))
				.build();
		request = _httpUtils.addMimeType(request, "application/json");
		Response response = _httpUtils.getHttpClient().newCall(request).execute();
		ResponseBody body = response.body();
		try
		{
			if (!response.isSuccessful())
			{
				throw new IOException("Entitlement service answered " + response.code() + " for " + url);
			}

			Map<String, Entitlement> answers = new HashMap<String, Entitlement>();
			try (JsonParser parser = _jsonFactory.createParser(body.byteStream()))
			{
				if (parser.nextToken() != JsonToken.START_OBJECT)
				{
					throw new IOException("Entitlement answer is not a JSON object");
				}
				while (parser.nextToken() != JsonToken.END_OBJECT)
				{
					String name = parser.getCurrentName();
					JsonToken token = parser.nextToken();
					if ("entitlements".equals(name) && token == JsonToken.START_ARRAY)
					{
						while (parser.nextToken() == JsonToken.START_OBJECT)
						{
							Entitlement entitlement = readEntitlement(parser);
							if (entitlement.getProductId() != null)
							{
								answers.put(entitlement.getProductId(), entitlement);
							}
						}
					}
					else
					{
						parser.skipChildren();
					}
				}
			}
			return answers;
		}
		finally
		{
			body.close();
		}
	}

	/**
	 * Reads one entitlement object; the parser is on its START_OBJECT and is left on its END_OBJECT.
	 */
	private static Entitlement readEntitlement(JsonParser parser) throws IOException
	{
		String productId = null;
		boolean entitled = false;
		String signature = null;
		String signingKeyId = null;
		String accessTicket = null;
		while (parser.nextToken() != JsonToken.END_OBJECT)
		{
			String name = parser.getCurrentName();
			JsonToken token = parser.nextToken();
			if ("productId".equals(name) && token == JsonToken.VALUE_STRING)
			{
				productId = parser.getText();
			}
			else if ("entitled".equals(name) && (token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE))
			{
				entitled = token == JsonToken.VALUE_TRUE;
			}
			else if ("signature".equals(name) && token == JsonToken.VALUE_STRING)
			{
				signature = parser.getText();
			}
			else if ("signingKeyId".equals(name) && token == JsonToken.VALUE_STRING)
			{
				signingKeyId = parser.getText();
			}
			else if ("accessTicket".equals(name) && token == JsonToken.VALUE_STRING)
			{
				accessTicket = parser.getText();
			}
			else
			{
				parser.skipChildren();
			}
		}
		return new Entitlement(productId, entitled, signature, signingKeyId, accessTicket);
	}
}
