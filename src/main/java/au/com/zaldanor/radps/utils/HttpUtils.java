package au.com.zaldanor.radps.utils;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.model.enums.EntityType;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The app's one HTTP client, with request building, content-type checks and URI-template expansion
 * for the delivery service. Only one instance is kept per object graph.
 */
@Singleton
public class HttpUtils
{
	private static final String GET_ENTITY_TEMPLATE = "/publication/{projectId}/{entityType}/{entityName}{?deviceSegment}";
	private static final String RESERVED = ":/?#[]@!$&'()*+,;=";

	private final OkHttpClient _httpClient = new OkHttpClient();

	/**
	 * A provider, because SettingsService itself takes this class in its constructor.
	 */
	private final Provider<SettingsService> _settingsService;

	private volatile boolean _isPreview = false;

	@Inject
	public HttpUtils(Provider<SettingsService> settingsService)
	{
		_settingsService = settingsService;
	}

	public OkHttpClient getHttpClient()
	{
		return _httpClient;
	}

	/**
	 * A new builder for a request of this app. In preview, unpublished content changes without new
	 * versions, so caches on the way are told not to answer from stored copies.
	 */
	public Request.Builder createRequestBuilder()
	{
		Request.Builder builder = new Request.Builder();
		if (_isPreview)
			builder.header("Cache-Control", "no-cache");
		return builder;
	}

	/**
	 * A copy of the request that accepts only the given media type.
	 */
	public Request addMimeType(Request request, String mimeType)
	{
		return request.newBuilder().header("Accept", mimeType).build();
	}

	/**
	 * True when the response's Content-Type has the type/subtype of mimeType and every parameter of
	 * mimeType (such as "version=1") with the same value; other parameters, such as a charset, may be
	 * added. Names and values are compared ignoring case.
	 */
	public boolean isContentTypeValid(Response response, String mimeType)
	{
		String contentType = response.header("Content-Type");
		if (contentType == null)
			return false;

		String[] expected = mimeType.split(";");
		String[] actual = contentType.split(";");
		if (!expected[0].trim().equalsIgnoreCase(actual[0].trim()))
			return false;

		Map<String, String> actualParameters = parseParameters(actual);
		for (Map.Entry<String, String> parameter : parseParameters(expected).entrySet())
		{
			if (!parameter.getValue().equals(actualParameters.get(parameter.getKey())))
				return false;
		}
		return true;
	}

	/**
	 * Expands a URI template (RFC 6570, level 3, plus the ":n" prefix modifier) with string variables:
	 * {a}, {+a}, {#a}, {.a}, {/a}, {;a}, {?a,b} and {&a}. Variables missing from vars are left out,
	 * e.g. "/x{?a,b}" with only b=1 gives "/x?b=1". Values are percent-encoded as the operator requires.
	 */
	public String expandTemplates(String template, Map<String, String> vars)
	{
		StringBuilder result = new StringBuilder();
		int position = 0;
		while (position < template.length())
		{
			int open = template.indexOf('{', position);
			int close = open < 0 ? -1 : template.indexOf('}', open);
			if (open < 0 || close < 0)
			{
				result.append(template, position, template.length());
				break;
			}
			result.append(template, position, open);
			expandExpression(template.substring(open + 1, close), vars, result);
			position = close + 1;
		}
		return result.toString();
	}

	/**
	 * Set once by SettingsService at startup.
	 */
	public void setIsPreview(boolean isPreview)
	{
		_isPreview = isPreview;
	}

	/**
	 * The delivery path of a named entity of the current publication, e.g.
	 * "/publication/P/article/a1?deviceSegment=phone_android". The type segment is the type's delivery
	 * name (EntityType.getName()).
	 */
	public String createGetEntityHref(EntityType entityType, String entityName, String segment)
	{
		Map<String, String> vars = new HashMap<String, String>();
		vars.put("projectId", _settingsService.get().getProjectId());
		vars.put("entityType", entityType.getName());
		vars.put("entityName", entityName);
		vars.put("deviceSegment", segment);
		return expandTemplates(GET_ENTITY_TEMPLATE, vars);
	}

	private static Map<String, String> parseParameters(String[] parts)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 1; i < parts.length; i++)
		{
			int equals = parts[i].indexOf('=');
			if (equals < 0)
				continue;
			String name = parts[i].substring(0, equals).trim().toLowerCase(Locale.US);
			String value = parts[i].substring(equals + 1).trim();
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
				value = value.substring(1, value.length() - 1);
			parameters.put(name, value.toLowerCase(Locale.US));
		}
		return parameters;
	}

	private static void expandExpression(String expression, Map<String, String> vars, StringBuilder result)
	{
		char operator = expression.isEmpty() ? 0 : expression.charAt(0);
		String first;
		String separator;
		boolean named;
		String ifEmpty;
		boolean allowReserved;
		switch (operator)
		{
			case '+': first = ""; separator = ","; named = false; ifEmpty = ""; allowReserved = true; break;
			case '#': first = "#"; separator = ","; named = false; ifEmpty = ""; allowReserved = true; break;
			case '.': first = "."; separator = "."; named = false; ifEmpty = ""; allowReserved = false; break;
			case '/': first = "/"; separator = "/"; named = false; ifEmpty = ""; allowReserved = false; break;
			case ';': first = ";"; separator = ";"; named = true; ifEmpty = ""; allowReserved = false; break;
			case '?': first = "?"; separator = "&"; named = true; ifEmpty = "="; allowReserved = false; break;
			case '&': first = "&"; separator = "&"; named = true; ifEmpty = "="; allowReserved = false; break;
			default:
				operator = 0;
				first = ""; separator = ","; named = false; ifEmpty = ""; allowReserved = false;
				break;
		}

		String variableList = operator == 0 ? expression : expression.substring(1);
		boolean isFirst = true;
		for (String spec : variableList.split(","))
		{
			String name = spec.trim();
			int maxLength = -1;
			int colon = name.indexOf(':');
			if (colon >= 0)
			{
				maxLength = Integer.parseInt(name.substring(colon + 1));
				name = name.substring(0, colon);
			}
			// Explode changes nothing for a string value.
			if (name.endsWith("*"))
				name = name.substring(0, name.length() - 1);

			String value = vars.get(name);
			if (value == null)
				continue;
			if (maxLength >= 0 && value.length() > maxLength)
				value = value.substring(0, maxLength);

			result.append(isFirst ? first : separator);
			isFirst = false;
			if (named)
			{
				result.append(encode(name, allowReserved));
				if (value.isEmpty())
				{
					result.append(ifEmpty);
					continue;
				}
				result.append('=');
			}
			result.append(encode(value, allowReserved));
		}
	}

	/**
	 * Percent-encodes the UTF-8 bytes of every character outside the unreserved set; with allowReserved,
	 * reserved characters and existing %XX escapes are kept too.
	 */
	private static String encode(String value, boolean allowReserved)
	{
		StringBuilder encoded = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.'
					|| c == '_' || c == '~')
			{
				encoded.append(c);
			}
			else if (allowReserved && RESERVED.indexOf(c) >= 0)
			{
				encoded.append(c);
			}
			else if (allowReserved && c == '%' && i + 2 < value.length() && isHex(value.charAt(i + 1))
					&& isHex(value.charAt(i + 2)))
			{
				encoded.append(value, i, i + 3);
				i += 2;
			}
			else
			{
				int end = Character.isHighSurrogate(c) && i + 1 < value.length() ? i + 2 : i + 1;
				for (byte b : value.substring(i, end).getBytes(StandardCharsets.UTF_8))
					encoded.append('%').append(String.format(Locale.US, "%02X", b & 0xff));
				i = end - 1;
			}
		}
		return encoded.toString();
	}

	private static boolean isHex(char c)
	{
		return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
	}
}
