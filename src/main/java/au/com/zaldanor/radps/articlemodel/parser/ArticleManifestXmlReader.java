package au.com.zaldanor.radps.articlemodel.parser;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.vo.ArticleManifestDescriptor;
import au.com.zaldanor.radps.model.vo.Resource;

import org.w3c.dom.Element;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads an article's manifest.xml: a root {@code <manifest>} with a required {@code index} (href of
 * the article XML, or of an HTML index page) and an optional {@code overlays} (href of the overlays
 * XML), the page size {@code width} and {@code height} (pixels), {@code fitToScreen} ("true" when a
 * fixed-layout article is scaled to fit the screen; otherwise, as for a PDF article, to its width)
 * and {@code migrated} ("true" for an HTML article converted from the legacy format), holding one
 * {@code <resource>} per file of the article with {@code href} (relative to the manifest),
 * {@code type} (MIME type), {@code length} (bytes) and {@code md5}. Resources are keyed by href.
 * <pre>
 * &lt;manifest index="index.xml" overlays="overlays.xml" width="768" height="1024" fitToScreen="true"&gt;
 *   &lt;resource href="index.xml" type="application/xml" length="812" md5="9e1f..."/&gt;
 *   &lt;resource href="page1.jpg" type="image/jpeg" length="120344" md5="07c2..."/&gt;
 * &lt;/manifest&gt;
 * </pre>
 */
@Singleton
public class ArticleManifestXmlReader {

	@Inject
	public ArticleManifestXmlReader() {
	}

	/**
	 * Reads manifest.xml. The stream is closed on every path.
	 *
	 * @throws ArticleReaderException if the manifest cannot be read.
	 */
	public ArticleManifestDescriptor readArticleManifestXml(InputStream inManifestXml) throws ArticleReaderException {
		try {
			Element manifestElement = ArticleXmlParser.parseDocument(inManifestXml);
			ArticleManifestDescriptor manifest = new ArticleManifestDescriptor();
			manifest.indexHRef = ArticleXmlParser.requiredAttribute(manifestElement, "index");
			manifest.overlaysHRef = ArticleXmlParser.optionalAttribute(manifestElement, "overlays");
			manifest.width = ArticleXmlParser.intAttribute(manifestElement, "width", 0);
			manifest.height = ArticleXmlParser.intAttribute(manifestElement, "height", 0);
			manifest.isFitToScreen = Boolean.parseBoolean(manifestElement.getAttribute("fitToScreen"));
			manifest.isMigrated = Boolean.parseBoolean(manifestElement.getAttribute("migrated"));
			for (Element resourceElement : ArticleXmlParser.children(manifestElement, "resource")) {
				String href = ArticleXmlParser.requiredAttribute(resourceElement, "href");
				String type = ArticleXmlParser.optionalAttribute(resourceElement, "type");
				String md5 = ArticleXmlParser.optionalAttribute(resourceElement, "md5");
				int length = ArticleXmlParser.intAttribute(resourceElement, "length", 0);
				manifest.resources.put(href, new Resource(href, type, length, md5));
			}
			return manifest;
		} catch (ArticleReaderException e) {
			DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read article manifest xml");
			throw e;
		} catch (Exception e) {
			DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read article manifest xml");
			throw new ArticleReaderException(e);
		} finally {
			ArticleXmlReader.close(inManifestXml);
		}
	}
}
