package au.com.zaldanor.radps.articlemodel.parser;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;

import org.w3c.dom.Element;

import java.io.File;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the single Folio.xml of a legacy-format article: a root {@code <folio>} holding the
 * article's {@code <tile>} elements followed by its {@code <overlay>} elements, each written as in
 * the article and overlays XML (see {@link ArticleXmlReader}).
 * <pre>
 * &lt;folio&gt;
 *   &lt;tile&gt;&lt;content source="page1.jpg"/&gt;&lt;/tile&gt;
 *   &lt;overlay id="link1" type="hyperlink"/&gt;
 * &lt;/folio&gt;
 * </pre>
 */
@Singleton
public class FolioXmlReader {

	@Inject
	public FolioXmlReader() {
	}

	/**
	 * Reads Folio.xml. The stream is closed on every path.
	 *
	 * @param folioXml the Folio.xml stream.
	 * @param root the article folder the asset sources are relative to.
	 * @param verifyAssets true to fail when a local asset source is not a file under root.
	 * @return a descriptor holding the tiles and overlays.
	 * @throws ArticleReaderException if the file cannot be read.
	 */
	public ArticleDescriptor readArticleFolioXml(InputStream folioXml, File root, boolean verifyAssets)
			throws ArticleReaderException {
		try {
			ArticleXmlParser parser = new ArticleXmlParser(root, verifyAssets);
			Element folio = ArticleXmlParser.parseDocument(folioXml);
			ArticleDescriptor descriptor = new ArticleDescriptor();
			descriptor.tiles = parser.readTiles(folio);
			descriptor.overlays = parser.readOverlays(folio);
			return descriptor;
		} catch (ArticleReaderException e) {
			DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read folio xml at %s", root);
			throw e;
		} catch (Exception e) {
			DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read folio xml at %s", root);
			throw new ArticleReaderException(e);
		} finally {
			ArticleXmlReader.close(folioXml);
		}
	}
}
