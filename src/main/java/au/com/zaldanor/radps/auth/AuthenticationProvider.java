package au.com.zaldanor.radps.auth;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;
import au.com.zaldanor.radps.utils.ExceptionUtils;
import au.com.zaldanor.radps.utils.HttpUtils;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Signs the user in and out with the sign-in service, the "amas" endpoint of the configuration
 * (SettingsService.getAuthEndpoint()), and keeps the auth token of the signed-in user in the app's
 * private preferences (file "authentication", key "authToken"), so the sign-in survives restarts.
 * <p/>
 * The service's API (JSON over HTTP; {amas} is the endpoint URL):
 * <pre>
 * POST {amas}/signin    Content-Type: application/json
 *      {"authId": "user name", "password": "secret"}   (plus the extra parameters, if any)
 *   200 {"authToken": "opaque token"}   signed in
 *   401 or 403                          refused: unknown account or wrong password
 *   anything else                       failure (5xx counts as temporary)
 * POST {amas}/signout   Content-Type: application/json
 *      {"authToken": "opaque token"}
 *   2xx                                 signed out (the token is forgotten on the device first in
 *                                       any case)
 * </pre>
 * Blocking network calls: use it from operations (SignInOperation, SignOutOperation), not the UI
 * thread.
 */
@Singleton
public class AuthenticationProvider
{
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final String PREFERENCES_NAME = "authentication";
	private static final String AUTH_TOKEN_KEY = "authToken";

	private final SettingsService _settingsService;
	private final HttpUtils _httpUtils;
	private final ExceptionUtils _exceptionUtils;
	private final JsonFactory _jsonFactory;
	private final SharedPreferences _preferences;

	@Inject
	public AuthenticationProvider(Context context, SettingsService settingsService, HttpUtils httpUtils,
			ExceptionUtils exceptionUtils, JsonFactory jsonFactory)
	{
		_settingsService = settingsService;
		_httpUtils = httpUtils;
		_exceptionUtils = exceptionUtils;
		_jsonFactory = jsonFactory;
		_preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Signs in with the account's id and password and keeps the token the service answers.
	 *
	 * @param extraParameters further string fields for the request, or null for none
	 * @throws DistributionException not temporary when the service refused the credentials;
	 *             temporary when the service could not be reached or failed on its side
	 */
	public void authenticate(String authId, String password, Map<String, String> extraParameters)
			throws DistributionException
	{
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("authId", authId);
		fields.put("password", password);
		if (extraParameters != null)
		{
			fields.putAll(extraParameters);
		}

		String authToken = null;
		URL url = null;
		try
		{
			url = new URL(_settingsService.getAuthEndpoint() + "/signin");
			Response response = post(url, fields);
			ResponseBody body = response.body();
			try
			{
				if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_FORBIDDEN)
				{
					throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Sign-in refused", null, url,
							response.code());
				}
				if (!response.isSuccessful())
				{
					throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
							"Sign-in service answered " + response.code(), null, url, response.code());
				}

				try (JsonParser parser = _jsonFactory.createParser(body.byteStream()))
				{
					if (parser.nextToken() != JsonToken.START_OBJECT)
					{
						throw new IOException("Sign-in answer is not a JSON object");
					}
					while (parser.nextToken() != JsonToken.END_OBJECT)
					{
						String name = parser.getCurrentName();
						JsonToken token = parser.nextToken();
						if (AUTH_TOKEN_KEY.equals(name) && token == JsonToken.VALUE_STRING)
						{
							authToken = parser.getText();
						}
						else
						{
							parser.skipChildren();
						}
					}
				}
			}
			finally
			{
				body.close();
			}
		}
		catch (IOException e)
		{
			throw _exceptionUtils.convertIOException(e);
		}

		if (authToken == null)
		{
			throw new DistributionException(ViewerExceptionCode.PARSE_ERROR, "Sign-in answer has no authToken", null,
					url, HttpURLConnection.HTTP_OK);
		}

		_preferences.edit().putString(AUTH_TOKEN_KEY, authToken).commit();
		DpsLog.i(DpsLogCategory.AUTHENTICATION, "Signed in as %s", authId);
	}

	/**
	 * Signs out: forgets the token on the device, then tells the service. Nothing is sent when no
	 * one is signed in.
	 *
	 * @throws DistributionException when the service could not be told; the device is signed out
	 *             all the same
	 */
	public void logout() throws DistributionException
	{
		String authToken = getAuthToken();
		if (authToken == null)
		{
			return;
		}
		_preferences.edit().remove(AUTH_TOKEN_KEY).commit();
		DpsLog.i(DpsLogCategory.AUTHENTICATION, "Signed out");

		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put(AUTH_TOKEN_KEY, authToken);
		try
		{
			URL url = new URL(_settingsService.getAuthEndpoint() + "/signout");
			Response response = post(url, fields);
			response.body().close();
			if (!response.isSuccessful())
			{
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
						"Sign-in service answered " + response.code() + " to sign-out", null, url, response.code());
			}
		}
		catch (IOException e)
		{
			throw _exceptionUtils.convertIOException(e);
		}
	}

	/**
	 * True while a sign-in is kept on the device.
	 */
	public boolean isSignedIn()
	{
		return getAuthToken() != null;
	}

	/**
	 * The signed-in user's token, or null when no one is signed in.
	 */
	public String getAuthToken()
	{
		return _preferences.getString(AUTH_TOKEN_KEY, null);
	}

	/**
	 * POSTs the fields as a JSON object of strings and returns the response (the caller closes its
	 * body).
	 */
	private Response post(URL url, Map<String, String> fields) throws IOException
	{
		StringWriter json = new StringWriter();
		JsonGenerator generator = _jsonFactory.createGenerator(json);
		generator.writeStartObject();
		for (Map.Entry<String, String> field : fields.entrySet())
		{
			generator.writeStringField(field.getKey(), field.getValue());
		}
		generator.writeEndObject();
		generator.close();

		Request request = _httpUtils.createRequestBuilder()
				.url(url)
				.post(RequestBody.create(JSON, json.toString()))
				.build();
		request = _httpUtils.addMimeType(request, "application/json");
		return _httpUtils.getHttpClient().newCall(request).execute();
	}
}
