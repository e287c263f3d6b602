/*
 * Checks how HttpUtils expands URI templates with percent-encoded values, that it accepts a
 * response only when its Content-Type, version included, matches the one asked for, and that
 * addMimeType sets the Accept header.
 */
package au.com.zaldanor.radps.utils;

import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HttpUtilsTest
{
	private final HttpUtils _httpUtils = new HttpUtils(null);

	@Test
	public void expandsTheTemplatesThatTheServersHandOut()
	{
		Map<String, String> vars = new HashMap<>();
		vars.put("entityType", "article");
		vars.put("entityName", "a b/c");
		vars.put("redirectUrl", "aemm://auth");
		// Each value is encoded to stay within its segment: "a b/c" gives %20 for the space and
		// %2F for the slash.
		assertEquals("/find/article/a%20b%2Fc", _httpUtils.expandTemplates("/find/{entityType}/{entityName}", vars));
		// In the {?...} query form, uuid has no value in vars and is dropped, and the colon and
		// slashes of redirectUrl are encoded.
		assertEquals("/auth?redirectUrl=aemm%3A%2F%2Fauth", _httpUtils.expandTemplates("/auth{?uuid,redirectUrl}", vars));
	}

	@Test
	public void acceptsOnlyTheVersionedTypeAskedFor()
	{
		Request request = new Request.Builder().url("http://localhost/").build();
		Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200)
				.header("Content-Type", "application/vnd.adobe.view+json; version=2").build();
		assertTrue(_httpUtils.isContentTypeValid(response, "application/vnd.adobe.view+json; version=2"));
		assertFalse(_httpUtils.isContentTypeValid(response, "application/vnd.adobe.view+json; version=1"));
		assertEquals("a/b", _httpUtils.addMimeType(request, "a/b").header("Accept"));
	}
}
