package au.com.zaldanor.radps.articlemodel.parser;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;

import org.w3c.dom.Element;

import java.io.File;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a fixed-layout article: its article (index) XML into tiles and its optional overlays XML
 * into the overlay model.
 *
 * <p>Article XML: a root {@code <article>} holding one {@code <tile>} per page, in order. A tile
 * holds a required {@code <content>} rendition (the page) and optional {@code <scrubber>} and
 * {@code <thumbnail>} renditions. A rendition has a required {@code source} (href relative to the
 * article root, as in the manifest) and optional {@code type} ("raster", the default, or "pdf"),
 * {@code width} and {@code height}. Tile.content comes from the content rendition and
 * Tile.browseThumbnail from the thumbnail rendition.
 * <pre>
 * &lt;article&gt;
 *   &lt;tile&gt;
 *     &lt;content source="page1.jpg" width="1024" height="768"/&gt;
 *     &lt;thumbnail source="page1_thumb.jpg"/&gt;
 *   &lt;/tile&gt;
 * &lt;/article&gt;
 * </pre>
 *
 * <p>Overlays XML: a root {@code <overlays>} holding {@code <overlay>} elements, each with a
 * required {@code id} and {@code type} (an {@link OverlayType} string). An overlay's files are
 * {@code <asset>} children with {@code source} and optional {@code id}, {@code tag}, {@code type},
 * {@code width}, {@code height}. By type:
 * <ul>
 * <li>image: asset tagged "thumbnail" is the thumbnail, the first other asset the image.</li>
 * <li>hyperlink: attribute {@code url}, its bounds {@code x y width height} (article pixels, the pages one below
 * the other), assets tagged "up" and "down".</li>
 * <li>button: assets tagged "normal", "down" and "selected".</li>
 * <li>video: attribute {@code source}. audio: attribute {@code source}, assets tagged "play" and
 * "pause".</li>
 * <li>360: its assets in order. imagepan: its first asset.</li>
 * <li>scrollable frame: child {@code <overlay>} elements.</li>
 * <li>container: child {@code <overlay>} elements; {@code <state name="..." overlays="id id"/>}
 * (ids space-separated); {@code <event trigger="tap" target="overlayId" state="name"/>}; optional
 * attributes {@code layout} ("none"|"snap"), {@code showScrollIndicators}, {@code defaultState},
 * {@code hiddenUntilTriggered}, {@code circularViewEnabled}, {@code stateTransitionDuration} (ms).
 * Read as a MultiStateOverlay; without states, each child is a state named by its id.</li>
 * <li>slideshow: assets with {@code id}; optional {@code <layout x y width height>} holding
 * {@code <button target="slideAssetId" default="assetId" selected="assetId" x y width height
 * stopEnabled/>}; optional attributes crossFadeImages, crossFadeImageDelay, defaultSelected,
 * autoStart, autoStartDelay, loopCount, reverseImageOrder, tapEnabled, swipeEnabled, swipeStop,
 * autoTransitionDuration, autoPlayStopAtLast. Read as a MultiStateOverlay with one state per slide
 * (assets that are not button faces).</li>
 * <li>ad, application, panorama, webview: a plain Overlay.</li>
 * </ul>
 * <pre>
 * &lt;overlays&gt;
 *   &lt;overlay id="photo" type="image"&gt;&lt;asset source="photo.jpg"/&gt;&lt;/overlay&gt;
 *   &lt;overlay id="clip" type="video" source="clip.mp4"/&gt;
 * &lt;/overlays&gt;
 * </pre>
 */
@Singleton
public class ArticleXmlReader {

	@Inject
	public ArticleXmlReader() {
	}

	/**
	 * Reads the article and overlays XML. Both streams are closed on every path.
	 *
	 * @param article the article being read (for logging).
	 * @param articleXml the article (index) XML.
	 * @param overlaysXml the overlays XML, or null when the article has none.
	 * @param root the article folder the asset sources are relative to.
	 * @param verifyAssets true to fail when a local asset source is not a file under root.
	 * @return a descriptor holding the tiles and overlays.
	 * @throws ArticleReaderException if either file cannot be read.
	 */
	public ArticleDescriptor readArticleXml(Article article, InputStream articleXml, InputStream overlaysXml, File root,
			boolean verifyAssets) throws ArticleReaderException {
		try {
			ArticleXmlParser parser = new ArticleXmlParser(root, verifyAssets);
			ArticleDescriptor descriptor = new ArticleDescriptor();
			descriptor.tiles = parser.readTiles(ArticleXmlParser.parseDocument(articleXml));
			if (overlaysXml != null) {
				Element overlaysElement = ArticleXmlParser.parseDocument(overlaysXml);
				descriptor.overlays = parser.readOverlays(overlaysElement);
			}
			return descriptor;
		} catch (ArticleReaderException e) {
			DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read article xml for article %s", article.getId());
			throw e;
		} catch (Exception e) {
			DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read article xml for article %s", article.getId());
			throw new ArticleReaderException(e);
		} finally {
			close(articleXml);
			close(overlaysXml);
		}
	}

	static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				// ignore exception
			}
		}
	}
}
