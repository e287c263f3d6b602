/*
 * Checks that SettingsService, taken from the app's graph after the StandIn server starts, reports
 * the delivery and logging endpoints, builds delivery URLs and resolves paths against a current
 * one, and reads typed values from the shipped settings.
 */
package au.com.zaldanor.radps.configuration;

import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.model.enums.Marketplace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest
{
	private SettingsService _settings;

	@Before
	public void setUp() throws Exception
	{
		// The server must be running before the service is fetched, because the endpoints come
		// from its configuration answer.
		StandIn.server();
		_settings = get(SettingsService.class);
	}

	@Test
	public void fetchesTheEndpointsFromTheConfigurationServiceAndBuildsDeliveryUrls() throws Exception
	{
		assertEquals("http://localhost:18462", _settings.getDeliveryEndpoint());
		assertEquals("http://localhost:18462/logging", _settings.getLoggingEndpoint());
		assertEquals("http://localhost:18462/publication/sample?deviceSegment=phone_android",
				_settings.createDeliveryUrl(_settings.getPublicationHref()));
		// The path is appended to the endpoint without the device segment query that the
		// publication URL carries.
		assertEquals("http://localhost:18462/x", _settings.createDeliveryUrlOnUiThread("/x"));
	}

	@Test
	public void resolvesPathsAgainstTheCurrentOneOrTheEndpoint() throws Exception
	{
		// An absolute URL is kept, a path starting with "/" goes onto the endpoint, and any other
		// path replaces the last segment of the current one: "a/b/c.html" with "d.png" gives
		// "a/b/d.png".
		assertEquals("http://other/a.png", _settings.createDeliveryUrl("a/b/c.html", "http://other/a.png"));
		assertEquals("http://localhost:18462/d.png", _settings.createDeliveryUrl("a/b/c.html", "/d.png"));
		assertEquals("a/b/d.png", _settings.createDeliveryUrl("a/b/c.html", "d.png"));
	}

	@Test
	public void readsTypedValuesFromTheShippedSettings()
	{
		assertEquals("sample", _settings.getProjectId());
		assertEquals(Boolean.TRUE, _settings.getBoolean("Analytics/ShowOptInDialog"));
		// Reading the ProjectId key as an integer gives null, not an exception.
		assertNull(_settings.getInteger("ProjectId"));
		assertEquals(Marketplace.GOOGLE, _settings.getMarketplace());
		assertFalse(_settings.isPreview());
		assertTrue(_settings.isProduction());
	}
}
