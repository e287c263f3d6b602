/*
 * Sends one client event through LoggingService's log builder and reads back the JSON body that
 * the StandIn server's logging endpoint received, checking that each field set on the builder
 * arrives under its name and that a numeric timestamp is added.
 */
package au.com.zaldanor.radps.logging;

import au.com.zaldanor.radps.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import stubs.StubServer;

import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggingServiceTest
{
	@Test
	public void clientEventReachesTheLoggingPartOfTheStandIn() throws Exception
	{
		StubServer server = StandIn.server();
		// StandIn.server returns null when another run holds the port, and without that server the
		// logged body cannot be read back.
		assertNotNull("port " + StandIn.PORT + " is held elsewhere (another class loader or test run), so its logging part cannot be read", server);
		// A random id makes the entity unique, so awaitLoggingBody matches this test's event and
		// not one logged by another test.
		String entityId = "/publication/sample/article/" + UUID.randomUUID() + ";version=1";
		LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
		payload.httpStatusCode = "404";
		payload.message = "Not Found";

		get(LoggingService.class).createLogBuilder()
				.setEntityId(entityId)
				.setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
				.setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
				.setMessage("Failed manifest xml download")
				.setPayload(payload)
				.send();

		// The send is asynchronous, so the body is awaited for up to 20 s by its entity id.
		JsonNode event = new ObjectMapper().readTree(StandIn.awaitLoggingBody(server, entityId, 20000));
		assertEquals(entityId, event.get("entityId").asText());
		assertEquals("ArticleDownloadError", event.get("clientEvent").asText());
		assertEquals("unexpectedResponse", event.get("clientEventErrorType").asText());
		assertEquals("Failed manifest xml download", event.get("message").asText());
		assertEquals("404", event.get("payload").get("httpStatusCode").asText());
		assertEquals("Not Found", event.get("payload").get("message").asText());
		// The builder is given no timestamp, so the service adds one while it builds the event.
		assertTrue(event.get("timestamp").isNumber());
	}
}
