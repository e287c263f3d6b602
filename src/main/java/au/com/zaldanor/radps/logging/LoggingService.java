/*
 * Each event is captured on the caller's thread and posted later on the executor thread.
 * LogBuilder is an inner class, so its send() reaches this service's executor and post(). send()
 * copies the builder's fields into an ordered map, leaving out unset ones, and hands only that map
 * to the executor. post() reads the endpoint, serializes the map with Jackson, waits for the
 * answer and closes its body.
 */
package au.com.zaldanor.radps.logging;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.utils.HttpUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sends client events (download, parse and update errors) to the logging service. An event is
 * built with createLogBuilder() and POSTed as a JSON object to the "logging" endpoint of the
 * configuration service, on the background executor; a failed send is only logged locally.
 */
@Singleton
public class LoggingService
{
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * The kinds of client event.
	 */
	public enum ClientEvent
	{
		ArticleDownloadError,
		ArticleManifestError,
		ArticleParseError,
		ArticleUpdateError,
		UpdateError
	}

	/**
	 * What kind of error an event reports.
	 */
	public enum ClientEventErrorType
	{
		unexpectedResponse,
		xmlParse
	}

	/**
	 * Extra details of an event, sent as the "payload" object.
	 */
	public static class ClientEventPayload
	{
		public String httpStatusCode;
		public String message;
	}

	/**
	 * Collects the fields of one event; send() hands it to the logging service.
	 */
	public class LogBuilder
	{
		/**
		 * Each field stays null until its setter is called, and a null field is left out of the
		 * event.
		 */
		private String _entityId;
		private ClientEvent _clientEvent;
		private ClientEventErrorType _clientEventErrorType;
		private String _message;
		private ClientEventPayload _payload;

		public LogBuilder setEntityId(String entityId)
		{
			_entityId = entityId;
			return this;
		}

		public LogBuilder setClientEvent(ClientEvent clientEvent)
		{
			_clientEvent = clientEvent;
			return this;
		}

		public LogBuilder setClientEventErrorType(ClientEventErrorType clientEventErrorType)
		{
			_clientEventErrorType = clientEventErrorType;
			return this;
		}

		public LogBuilder setMessage(String message)
		{
			_message = message;
			return this;
		}

		public LogBuilder setPayload(ClientEventPayload payload)
		{
			_payload = payload;
			return this;
		}

		/**
		 * Sends the event in the background; returns at once.
		 */
		public void send()
		{
			// The map is built when send() is called, so calling a setter afterwards does not
			// change an event already queued. Insertion order sets the JSON field order, with
			// timestamp first.
			final Map<String, Object> event = new LinkedHashMap<String, Object>();
			// The timestamp is in milliseconds when send() is called, not when the post runs.
			event.put("timestamp", System.currentTimeMillis());
			putIfSet(event, "entityId", _entityId);
			// An enum is sent by its constant name, for example ArticleParseError becomes
			// "ArticleParseError".
			putIfSet(event, "clientEvent", _clientEvent == null ? null : _clientEvent.name());
			putIfSet(event, "clientEventErrorType", _clientEventErrorType == null ? null : _clientEventErrorType.name());
			putIfSet(event, "message", _message);
			// With a payload whose httpStatusCode is "404" and whose message is null, this writes
			// "payload": {"httpStatusCode": "404"}. A payload with both fields null still adds an
			// empty object.
			if (_payload != null)
			{
				final Map<String, Object> payload = new LinkedHashMap<String, Object>();
				putIfSet(payload, "httpStatusCode", _payload.httpStatusCode);
				putIfSet(payload, "message", _payload.message);
				event.put("payload", payload);
			}

			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					post(event);
				}
			});
		}
	}

	private final SettingsService _settingsService;
	private final HttpUtils _httpUtils;
	private final BackgroundExecutor _executor;
	private final ObjectMapper _objectMapper = new ObjectMapper();

	@Inject
	public LoggingService(SettingsService settingsService, HttpUtils httpUtils, BackgroundExecutor executor)
	{
		_settingsService = settingsService;
		_httpUtils = httpUtils;
		_executor = executor;
	}

	public LogBuilder createLogBuilder()
	{
		return new LogBuilder();
	}

	private void post(Map<String, Object> event)
	{
		try
		{
			// The endpoint is read when the post runs on the executor, not when send() was called.
			final String endpoint = _settingsService.getLoggingEndpoint();
			// With no endpoint, the event is dropped and not retried.
			if (endpoint == null)
			{
				DpsLog.w(DpsLogCategory.DELIVERY, "No logging endpoint; client event dropped: %s", event);
				return;
			}

			final Request request = _httpUtils.createRequestBuilder()
					.url(endpoint)
					.post(RequestBody.create(JSON, _objectMapper.writeValueAsBytes(event)))
					.build();
			// execute() blocks, which is why post() only runs on the executor.
			final Response response = _httpUtils.getHttpClient().newCall(request).execute();
			final ResponseBody body = response.body();
			try
			{
				if (!response.isSuccessful())
				{
					DpsLog.w(DpsLogCategory.DELIVERY, "Logging service refused client event (HTTP %d): %s", response.code(), event);
				}
			}
			finally
			{
				// Closing the body frees the connection even when the answer is ignored.
				if (body != null)
				{
					body.close();
				}
			}
		}
		catch (IOException e)
		{
			DpsLog.w(DpsLogCategory.DELIVERY, "Failed to send client event %s: %s", event, e);
		}
	}

	private static void putIfSet(Map<String, Object> map, String name, String value)
	{
		if (value != null)
		{
			map.put(name, value);
		}
	}
}
