/*
 * Reads a manifest JSON stream token by token with Jackson's streaming parser into a
 * ManifestJsonDescriptor. It keeps the format and target viewer versions, and each entry of
 * _links.resources as a Resource keyed by its href. The JsonFactory is injected into a field after
 * construction, so parse needs that injection done first. Unknown top-level fields are logged and
 * skipped; unknown fields inside _links or a resource are skipped without a log.
 */
package au.com.zaldanor.radps.articlemodel.parser;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.vo.ManifestJsonDescriptor;
import au.com.zaldanor.radps.model.vo.Resource;
import au.com.zaldanor.radps.utils.Version;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ManifestJsonParser {

	@Inject
	public ManifestJsonParser() {
	}

	@Inject
	JsonFactory		_jsonFactory;

	public ManifestJsonDescriptor parse(InputStream in) throws IOException {
		ManifestJsonDescriptor manifestJsonDescriptor = new ManifestJsonDescriptor();
		JsonParser jp = _jsonFactory.createParser(in);
		// Steps onto the root START_OBJECT. An empty or other document has no END_OBJECT for the
		// loop below to end on.
		if (jp.nextToken() != JsonToken.START_OBJECT) {
			throw new IOException("Manifest json is not an object");
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			// getCurrentName still returns the field name after the parser moves on to the value,
			// so each branch below starts on the value token.
			String fieldName = jp.getCurrentName();
			jp.nextToken();

			if ("version".equals(fieldName)) {
				manifestJsonDescriptor.formatVersion = Version.fromString(jp.getText());
			} else if ("targetViewer".equals(fieldName)) {
				manifestJsonDescriptor.targetViewerVersion = Version.fromString(jp.getText());
			} else if ("dateModified".equals(fieldName)) {
				// ignored
			} else if ("_links".equals(fieldName)) {
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					fieldName = jp.getCurrentName();
					if ("resources".equals(fieldName)) {
						jp.nextToken();
						// Each pass starts on one resource object. Its fields go into locals, and
						// the Resource is built only once the object closes.
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							String name = null;
							String type = null;
							// Fields missing from the object leave name, type and md5 null and
							// contentLength 0.
							int contentLength = 0;
							String md5 = null;
							while (jp.nextToken() != JsonToken.END_OBJECT) {
								fieldName = jp.getCurrentName();
								jp.nextToken();
								if ("href".equals(fieldName)) {
									name = jp.getText();
								} else if ("type".equals(fieldName)) {
									type = jp.getText();
								} else if ("length".equals(fieldName)) {
									contentLength = jp.getIntValue();
								} else if ("md5".equals(fieldName)) {
									md5 = jp.getText();
								} else {
									jp.skipChildren();
								}
							}
							Resource resource = new Resource(name, type, contentLength, md5);
							// Keyed by href, so a later resource with the same href replaces the
							// earlier map entry.
							manifestJsonDescriptor.resources.put(name, resource);
							// Resources with the symbolic-link JSON media type are also added to
							// sharedResources.
							if ("application/vnd.adobe.symboliclink+json".equals(resource.type)) {
								manifestJsonDescriptor.sharedResources.add(resource);
							}
						}
					} else {
						// An unmatched name is passed over here. The next pass lands on its value,
						// where skipChildren steps past an object or array.
						jp.skipChildren();
					}
				}
			} else {
				DpsLog.w(DpsLogCategory.PARSING, "Unrecognized entitlement response field '%s'.", fieldName);
				// skipChildren skips a whole object or array value in one step; a scalar value is
				// simply left behind.
				jp.skipChildren();
			}
		}

		return manifestJsonDescriptor;
	}

}
