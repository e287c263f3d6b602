/*
 * Wraps ManifestJsonParser so that any failure while parsing a manifest is logged and rethrown as
 * ArticleReaderException. The given stream is closed afterwards whenever it is not null, on
 * success or failure.
 */
package au.com.zaldanor.radps.articlemodel.parser;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.vo.ManifestJsonDescriptor;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ManifestJsonReader {

	@Inject
	public ManifestJsonReader() {
	}

	@Inject
	ManifestJsonParser	_manifestJsonParser;

	public ManifestJsonDescriptor readManifestJson(InputStream inManifestJson) throws ArticleReaderException {
		try {
			return _manifestJsonParser.parse(inManifestJson);
		} catch (Exception e) {
			DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read article manifest json");
			throw new ArticleReaderException(e);
		} finally {
			// A failure while closing is swallowed, so it cannot replace the parse result or the
			// original exception.
			if (inManifestJson != null) {
				try {
					inManifestJson.close();
				} catch (Exception e) {
					// ignore exception
				}
			}
		}
	}
}
