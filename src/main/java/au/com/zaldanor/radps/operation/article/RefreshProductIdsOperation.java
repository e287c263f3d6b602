/*
 * Fetches the article's product id list from the delivery server and applies it to the article.
 * doWork sends a blocking HTTP request for the product-ids media type and rejects a failed status
 * or unexpected content type by logging, sending a client event and throwing. On success the JSON
 * body is parsed by parseProductIds and handed to the article inside a descriptor. Once a response
 * arrives, its body is closed whether the update succeeds or throws.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.logging.LoggingService;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.VersionedEntityMimeTypes;
import au.com.zaldanor.radps.utils.HttpUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Retrieves a list of product ids from the delivery server and updates the article.
 */
public class RefreshProductIdsOperation extends Operation<OperationProgress> {

	/**
	 * The http utils.
	 */
	@Inject
	HttpUtils _httpUtils;

	/**
	 * The logging service.
	 */
	@Inject
	LoggingService _loggingService;

	/**
	 * The settings service.
	 */
	@Inject
	SettingsService _settingsService;

	/**
	 * The article.
	 */
	private final Article _article;

	/**
	 * Instantiates a new refresh product ids operation.
	 * 
	 * @param article
	 *            The article.
	 */
	public RefreshProductIdsOperation(Article article) {
		super(true);
		_article = article;
	}

	/**
	 * Do work.
	 * 
	 * @throws Throwable
	 *             the throwable
	 */
	@Override
	protected void doWork() throws Throwable {
		DpsLog.i(
				DpsLogCategory.PERFORMANCE,
				"Refresh ProductIds: " +
						(_article.getName() != null ? _article.getName() : _article.getId()));
		// The delivery URL is built from the article's product-ids href, and the Accept header
		// names the same media type that the content-type check below requires.
		Request request = _httpUtils.createRequestBuilder().
				url(_settingsService.createDeliveryUrl(_article.getProductIdsHref())).
				addHeader("Accept", VersionedEntityMimeTypes.PRODUCT_IDS).
				build();

		// execute() runs the call synchronously, so this blocks the operation's thread until the
		// response headers arrive or an IOException is thrown.
		Response response = _httpUtils.getHttpClient().newCall(request).execute();
		ResponseBody body = response.body();
		try {
			// Both conditions must hold: a 2xx response whose content type is not the product-ids
			// type is still treated as invalid.
			if (!response.isSuccessful() ||
					!_httpUtils.isContentTypeValid(response, VersionedEntityMimeTypes.PRODUCT_IDS)) {

				String responseCode = Integer.toString(response.code());
				DpsLog.e(DpsLogCategory.DELIVERY, "Invalid product ids response" + response.code());
				LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
				clientEventPayload.httpStatusCode = responseCode;
				clientEventPayload.message = "Invalid product ids response";
				_loggingService.createLogBuilder()
						.setEntityId(_article.getId())
						.setClientEvent(LoggingService.ClientEvent.ArticleUpdateError)
						.setClientEventErrorType(
								LoggingService.ClientEventErrorType.unexpectedResponse)
						.setPayload(clientEventPayload)
						.send();

				// The whole response body becomes the exception message, so the error text from
				// the server travels with the failure.
				throw new IOException(body.string());
			}

			// Only productIds is set on this descriptor, so the update carries just the new id
			// list.
			ArticleDescriptor articleDescriptor = new ArticleDescriptor();
			articleDescriptor.productIds = parseProductIds(body.byteStream());
			_article.updateWith(_key, this, articleDescriptor, false);
		}

		finally {
			if (body != null) {
				try {
					body.close();
				} catch (IOException ex) {
					// Ignore failures on close
				}
			}
		}
		DpsLog.i(DpsLogCategory.PERFORMANCE,
				"Refresh ProductIds Done: %s",
				_article.getName() != null ? _article.getName() : _article.getId());
	}

	/**
	 * Parses the product ids.
	 * 
	 * @param in
	 *            The in.
	 * @return The product ids.
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private List<String> parseProductIds(InputStream in) throws IOException {
		List<String> productIds = new ArrayList<String>();
		ObjectMapper mapper = new ObjectMapper();
		// path() returns a missing node instead of null when "productIds" is absent, so the loop
		// runs zero times and an empty list is returned.
		JsonNode productsNode = mapper.readTree(in).path("productIds");
		for (JsonNode productNode : productsNode) {
			// For {"productIds":["a","b"]} this adds "a" then "b"; a non-text element such as 5
			// makes textValue() return null, which is added as a null entry.
			productIds.add(productNode.textValue());
		}
		return productIds;
	}

}
