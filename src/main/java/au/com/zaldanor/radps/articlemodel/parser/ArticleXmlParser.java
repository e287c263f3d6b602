/*
 * Turns DOM elements of the article XML and overlays XML into tiles and overlay model objects.
 * Static helpers parse a document and read attributes and child elements; they are shared with the
 * manifest reader. Instance methods carry the article root and the verify flag, which only
 * readSource consults. readOverlays hands each <overlay> to readOverlay, which switches on its
 * type. Container and scrollable frame overlays call readOverlays again for their nested overlays.
 * Containers and slideshows are built as intermediates first and then flattened by
 * toMultiStateOverlay.
 */
package au.com.zaldanor.radps.articlemodel.parser;

import android.graphics.Rect;

import au.com.zaldanor.radps.articlemodel.Asset;
import au.com.zaldanor.radps.articlemodel.AudioOverlay;
import au.com.zaldanor.radps.articlemodel.ButtonOverlay;
import au.com.zaldanor.radps.articlemodel.Dimension;
import au.com.zaldanor.radps.articlemodel.HyperlinkOverlay;
import au.com.zaldanor.radps.articlemodel.ImageOverlay;
import au.com.zaldanor.radps.articlemodel.ImagePanOverlay;
import au.com.zaldanor.radps.articlemodel.ImageSequenceOverlay;
import au.com.zaldanor.radps.articlemodel.MultiStateOverlay;
import au.com.zaldanor.radps.articlemodel.Overlay;
import au.com.zaldanor.radps.articlemodel.OverlayEvent;
import au.com.zaldanor.radps.articlemodel.ScrollableFrameOverlay;
import au.com.zaldanor.radps.articlemodel.VideoOverlay;
import au.com.zaldanor.radps.model.Tile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the tile and overlay elements shared by the article XML, the overlays XML and the legacy
 * Folio.xml (formats in {@link ArticleXmlReader}). One instance serves one read. Overlays are first
 * read into the parser intermediates (ContainerOverlay, SlideshowOverlay, OverlayAsset,
 * ContentStackAsset) and then converted into the public overlay model.
 */
class ArticleXmlParser {

	/**
	 * The folder that local sources are resolved against; only read when _verifyAssets is true.
	 */
	private final File _root;
	private final boolean _verifyAssets;

	/**
	 * @param root the article folder the asset sources are relative to.
	 * @param verifyAssets true to require every local asset source to exist under root.
	 */
	ArticleXmlParser(File root, boolean verifyAssets) {
		_root = root;
		_verifyAssets = verifyAssets;
	}

	/**
	 * Parses a whole XML document and returns its root element.
	 */
	static Element parseDocument(InputStream in) throws Exception {
		// A fresh default factory on each call, which is not namespace-aware, so tag and attribute
		// lookups match the plain names in the files.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document = factory.newDocumentBuilder().parse(in);
		return document.getDocumentElement();
	}

	/**
	 * Reads the {@code <tile>} children of an element, in order.
	 */
	List<Tile> readTiles(Element parent) throws ArticleReaderException {
		List<Tile> tiles = new ArrayList<Tile>();
		for (Element tileElement : children(parent, "tile")) {
			// All three renditions are read, so a scrubber whose source is missing under
			// verification fails the read even though only the content and thumbnail sources reach
			// the Tile.
			ContentStackAsset stack = new ContentStackAsset();
			stack.content = readRendition(firstChild(tileElement, "content"));
			stack.scrubber = readRendition(firstChild(tileElement, "scrubber"));
			stack.thumbnail = readRendition(firstChild(tileElement, "thumbnail"));
			// readRendition returns null for an absent <content>, so this is the only place a
			// page-less tile is caught.
			if (stack.content == null) {
				throw new ArticleReaderException("Tile without content");
			}

			Tile tile = new Tile();
			tile.content = new Asset(stack.content.source);
			if (stack.thumbnail != null) {
				tile.browseThumbnail = new Asset(stack.thumbnail.source);
			}
			tiles.add(tile);
		}
		return tiles;
	}

	/**
	 * Reads the {@code <overlay>} children of an element, in order, as public overlay objects.
	 */
	List<Overlay> readOverlays(Element parent) throws ArticleReaderException {
		List<Overlay> overlays = new ArrayList<Overlay>();
		// Child order is preserved, and nesting depth follows the XML, because containers and
		// frames recurse through this method.
		for (Element overlayElement : children(parent, "overlay")) {
			overlays.add(readOverlay(overlayElement));
		}
		return overlays;
	}

	private Overlay readOverlay(Element element) throws ArticleReaderException {
		// Both id and type must be present; a missing one throws before any overlay is built.
		String id = requiredAttribute(element, "id");
		OverlayType type = OverlayType.fromString(requiredAttribute(element, "type"));
		switch (type) {
			case CONTAINER:
				// Overload resolution picks the container or slideshow conversion from the
				// intermediate's static type.
				return toMultiStateOverlay(readContainer(id, element));

			case SLIDESHOW:
				return toMultiStateOverlay(readSlideshow(id, element));

			case SCROLLABLE_FRAME: {
				ScrollableFrameOverlay frame = new ScrollableFrameOverlay(id);
				frame.children.addAll(readOverlays(element));
				return frame;
			}

			case IMAGE: {
				ImageOverlay image = new ImageOverlay(id);
				// Assets tagged "thumbnail" set the thumbnail, and a later one replaces an earlier
				// one; only the first asset with any other tag, or none, becomes the image. For
				// example, assets [a tag=thumbnail, b, c] give thumbnail a and image b.
				for (OverlayAsset asset : readAssets(element)) {
					if ("thumbnail".equals(asset.tag)) {
						image.thumbnail = new Asset(asset.source);
					} else if (image.asset == null) {
						image.asset = new Asset(asset.source);
					}
				}
				return image;
			}

			case HYPERLINK: {
				HyperlinkOverlay hyperlink = new HyperlinkOverlay(id);
				hyperlink.url = optionalAttribute(element, "url");
				// Bounds come from the overlay element's own x, y, width and height, and stay null
				// unless width and height are both present.
				hyperlink.bounds = readBounds(element);
				// Assets with other tags are ignored; a repeated "up" or "down" keeps the last
				// source.
				for (OverlayAsset asset : readAssets(element)) {
					if ("up".equals(asset.tag)) {
						hyperlink.upStateAssetSource = asset.source;
					} else if ("down".equals(asset.tag)) {
						hyperlink.downStateAssetSource = asset.source;
					}
				}
				return hyperlink;
			}

			case BUTTON: {
				ButtonOverlay button = new ButtonOverlay(id);
				for (OverlayAsset asset : readAssets(element)) {
					// Untagged assets are ignored; a repeated tag keeps the last one.
					if ("normal".equals(asset.tag)) {
						button.normalAsset = new Asset(asset.source);
					} else if ("down".equals(asset.tag)) {
						button.downAsset = new Asset(asset.source);
					} else if ("selected".equals(asset.tag)) {
						button.selectedAsset = new Asset(asset.source);
					}
				}
				return button;
			}

			case VIDEO: {
				VideoOverlay video = new VideoOverlay(id);
				// The source is an attribute of the overlay element itself, not an <asset> child,
				// and it is required.
				video.source = readSource(element);
				return video;
			}

			case AUDIO: {
				AudioOverlay audio = new AudioOverlay(id);
				audio.source = readSource(element);
				// Every matching asset is kept, in document order, rather than only the last one.
				for (OverlayAsset asset : readAssets(element)) {
					if ("play".equals(asset.tag)) {
						audio.playAssets.add(new Asset(asset.source));
					} else if ("pause".equals(asset.tag)) {
						audio.pauseAssets.add(new Asset(asset.source));
					}
				}
				return audio;
			}

			case IMAGE_SEQUENCE: {
				ImageSequenceOverlay sequence = new ImageSequenceOverlay(id);
				for (OverlayAsset asset : readAssets(element)) {
					// Tags are ignored; every asset becomes a frame, in document order.
					sequence.assets.add(new Asset(asset.source));
				}
				return sequence;
			}

			case IMAGE_PAN: {
				ImagePanOverlay pan = new ImagePanOverlay(id);
				List<OverlayAsset> assets = readAssets(element);
				// Only the first asset is used; an imagepan without assets keeps a null asset.
				if (!assets.isEmpty()) {
					pan.asset = new Asset(assets.get(0).source);
				}
				return pan;
			}

			default:
				// ad, application, panorama and webview have no model of their own; their files
				// stay shared resources of the article.
				return new Overlay(id);
		}
	}

	private ContainerOverlay readContainer(String id, Element element) throws ArticleReaderException {
		ContainerOverlay container = new ContainerOverlay(id);
		// The layout is parsed only when the attribute is present, so the intermediate's own
		// default survives otherwise.
		if (element.hasAttribute("layout")) {
			container.layoutPolicy = ContainerOverlay.LayoutPolicy.fromString(element.getAttribute("layout"));
		}
		// Each optional attribute falls back to the field's current value, so the defaults live in
		// ContainerOverlay.
		container.showScrollIndicators = booleanAttribute(element, "showScrollIndicators", container.showScrollIndicators);
		if (element.hasAttribute("defaultState")) {
			container.defaultState = element.getAttribute("defaultState");
		}
		container.hiddenUntilTriggered = booleanAttribute(element, "hiddenUntilTriggered", container.hiddenUntilTriggered);
		container.circularViewEnabled = booleanAttribute(element, "circularViewEnabled", container.circularViewEnabled);
		container.stateTransitionDuration = intAttribute(element, "stateTransitionDuration", container.stateTransitionDuration);

		// Children are read before states so the conversion can match state ids against them;
		// <state> and <event> elements are skipped here because children() filters on the
		// "overlay" tag.
		container.children.addAll(readOverlays(element));
		for (Element stateElement : children(element, "state")) {
			Set<String> childIds = new LinkedHashSet<String>();
			// A missing attribute gives "", so a state without overlays becomes an empty set. For
			// example, overlays=" a  b " trims to "a  b" and splits on whitespace runs into {a,
			// b}.
			String overlayIds = stateElement.getAttribute("overlays").trim();
			if (overlayIds.length() > 0) {
				Collections.addAll(childIds, overlayIds.split("\\s+"));
			}
			// A repeated state name replaces the earlier set but keeps its first position in the
			// LinkedHashMap order.
			container.overlayStates.put(requiredAttribute(stateElement, "name"), childIds);
		}
		for (Element eventElement : children(element, "event")) {
			// Trigger and target are required, but state is not; a missing state is stored as "".
			container.overlayEvents.add(new OverlayEvent(requiredAttribute(eventElement, "trigger"),
					requiredAttribute(eventElement, "target"), eventElement.getAttribute("state")));
		}
		return container;
	}

	private SlideshowOverlay readSlideshow(String id, Element element) throws ArticleReaderException {
		SlideshowOverlay slideshow = new SlideshowOverlay(id);
		// As for containers, each absent attribute keeps the intermediate's initial value.
		slideshow.crossFadeImages = booleanAttribute(element, "crossFadeImages", slideshow.crossFadeImages);
		slideshow.crossFadeImageDelay = floatAttribute(element, "crossFadeImageDelay", slideshow.crossFadeImageDelay);
		slideshow.defaultSelected = booleanAttribute(element, "defaultSelected", slideshow.defaultSelected);
		slideshow.autoStart = booleanAttribute(element, "autoStart", slideshow.autoStart);
		slideshow.autoStartDelay = floatAttribute(element, "autoStartDelay", slideshow.autoStartDelay);
		slideshow.loopCount = intAttribute(element, "loopCount", slideshow.loopCount);
		slideshow.reverseImageOrder = booleanAttribute(element, "reverseImageOrder", slideshow.reverseImageOrder);
		slideshow.tapEnabled = booleanAttribute(element, "tapEnabled", slideshow.tapEnabled);
		slideshow.swipeEnabled = booleanAttribute(element, "swipeEnabled", slideshow.swipeEnabled);
		slideshow.swipeStop = booleanAttribute(element, "swipeStop", slideshow.swipeStop);
		slideshow.autoTransitionDuration = floatAttribute(element, "autoTransitionDuration", slideshow.autoTransitionDuration);
		slideshow.autoPlayStopAtLast = booleanAttribute(element, "autoPlayStopAtLast", slideshow.autoPlayStopAtLast);

		// Only the first <layout> child is read.
		Element layoutElement = firstChild(element, "layout");
		if (layoutElement != null) {
			slideshow.layout = new SlideshowOverlay.Layout();
			slideshow.layout.displayBounds = readBounds(layoutElement);
			// The list is created even when there are no buttons, so buttons is non-null whenever
			// layout is.
			slideshow.layout.buttons = new ArrayList<SlideshowOverlay.Button>();
			for (Element buttonElement : children(layoutElement, "button")) {
				SlideshowOverlay.Button button = new SlideshowOverlay.Button();
				button.targetId = requiredAttribute(buttonElement, "target");
				button.defaultId = optionalAttribute(buttonElement, "default");
				button.selectedId = optionalAttribute(buttonElement, "selected");
				button.bounds = readBounds(buttonElement);
				button.stopEnabled = booleanAttribute(buttonElement, "stopEnabled", false);
				slideshow.layout.buttons.add(button);
			}
		}

		// Assets are keyed by id in document order. A repeated id replaces the earlier source in
		// the first position, and an asset without an id fails the whole read.
		slideshow.assets = new LinkedHashMap<String, Asset>();
		for (OverlayAsset asset : readAssets(element)) {
			if (asset.id == null) {
				throw new ArticleReaderException("Slideshow asset without id in overlay " + id);
			}
			slideshow.assets.put(asset.id, new Asset(asset.source));
		}
		return slideshow;
	}

	/**
	 * A container becomes a multi-state overlay with one state per {@code <state>}, holding the
	 * children named by that state, in document order. A container without states gets one state
	 * per child, named by the child's id.
	 */
	private static MultiStateOverlay toMultiStateOverlay(ContainerOverlay container) {
		MultiStateOverlay mso = new MultiStateOverlay(container.id);
		// For example, a container with children [a, b] and no <state> elements gives states "a" →
		// [a] and "b" → [b].
		if (container.overlayStates.isEmpty()) {
			for (Overlay child : container.children) {
				MultiStateOverlay.State state = new MultiStateOverlay.State();
				state.children.add(child);
				// A later child with the same id replaces the earlier child's state.
				mso.states.put(child.id, state);
			}
		} else {
			// States follow <state> order, but children follow the container's child order, not
			// the order listed. For example, children [a, b, c] with overlays="c a" give [a, c].
			// Ids that name no child are dropped, and one child may sit in several states.
			for (Map.Entry<String, Set<String>> entry : container.overlayStates.entrySet()) {
				MultiStateOverlay.State state = new MultiStateOverlay.State();
				for (Overlay child : container.children) {
					if (entry.getValue().contains(child.id)) {
						state.children.add(child);
					}
				}
				mso.states.put(entry.getKey(), state);
			}
		}
		return mso;
	}

	/**
	 * A slideshow becomes a multi-state overlay with one state per slide image, named by the
	 * image's asset id (in reverse order when reverseImageOrder is set). Assets named as a button's
	 * default or selected image are button faces, not slides. Each state holds an ImageOverlay
	 * ("slideshowId/assetId") for its slide, followed by the slideshow's buttons
	 * ("slideshowId/button/n"), which are shared by all states.
	 */
	private static MultiStateOverlay toMultiStateOverlay(SlideshowOverlay slideshow) {
		List<ButtonOverlay> buttons = new ArrayList<ButtonOverlay>();
		Set<String> buttonAssetIds = new HashSet<String>();
		// Layout is null when the slideshow had no <layout> element; then there are no buttons.
		if (slideshow.layout != null && slideshow.layout.buttons != null) {
			int index = 0;
			for (SlideshowOverlay.Button button : slideshow.layout.buttons) {
				// The post-increment numbers buttons from 0, so the first id is "show/button/0"
				// for slideshow "show".
				ButtonOverlay buttonOverlay = new ButtonOverlay(slideshow.id + "/button/" + index++);
				// An id that names no asset leaves that face null, since Map.get returns null.
				buttonOverlay.normalAsset = button.defaultId == null ? null : slideshow.assets.get(button.defaultId);
				buttonOverlay.selectedAsset = button.selectedId == null ? null : slideshow.assets.get(button.selectedId);
				// The pressed look reuses the selected face.
				buttonOverlay.downAsset = buttonOverlay.selectedAsset;
				buttons.add(buttonOverlay);
				// Null ids are recorded too; they can never match a slide, because readSlideshow
				// rejects assets without an id.
				buttonAssetIds.add(button.defaultId);
				buttonAssetIds.add(button.selectedId);
			}
		}

		// Slides are the asset ids left after removing button faces, in asset order. For example,
		// assets [s1, s2, on, off] with one button default=off selected=on give [s1, s2], or [s2,
		// s1] when reversed.
		List<String> slideIds = new ArrayList<String>();
		for (String assetId : slideshow.assets.keySet()) {
			if (!buttonAssetIds.contains(assetId)) {
				slideIds.add(assetId);
			}
		}
		if (slideshow.reverseImageOrder) {
			Collections.reverse(slideIds);
		}

		MultiStateOverlay mso = new MultiStateOverlay(slideshow.id);
		for (String slideId : slideIds) {
			// The composite id keeps each slide image distinct from the slideshow's own id and
			// from other slideshows' slides.
			ImageOverlay image = new ImageOverlay(slideshow.id + "/" + slideId);
			image.asset = slideshow.assets.get(slideId);
			MultiStateOverlay.State state = new MultiStateOverlay.State();
			state.children.add(image);
			// The same ButtonOverlay instances are added to every state.
			state.children.addAll(buttons);
			mso.states.put(slideId, state);
		}
		return mso;
	}

	private List<OverlayAsset> readAssets(Element parent) throws ArticleReaderException {
		List<OverlayAsset> assets = new ArrayList<OverlayAsset>();
		for (Element assetElement : children(parent, "asset")) {
			OverlayAsset asset = new OverlayAsset();
			// The type is set only when present, so the intermediate's default applies otherwise.
			if (assetElement.hasAttribute("type")) {
				asset.type = AssetType.fromString(assetElement.getAttribute("type"));
			}
			asset.id = optionalAttribute(assetElement, "id");
			asset.tag = optionalAttribute(assetElement, "tag");
			// The source is required on every asset and is checked against the root when
			// verification is on.
			asset.source = readSource(assetElement);
			// The size is null unless both width and height are given.
			asset.size = readSize(assetElement);
			assets.add(asset);
		}
		return assets;
	}

	private AssetRendition readRendition(Element element) throws ArticleReaderException {
		// A missing optional rendition yields null instead of throwing; readTiles relies on this
		// for its content check.
		if (element == null) {
			return null;
		}
		AssetRendition rendition = new AssetRendition();
		if (element.hasAttribute("type")) {
			rendition.type = AssetType.fromString(element.getAttribute("type"));
		}
		rendition.source = readSource(element);
		rendition.size = readSize(element);
		return rendition;
	}

	/**
	 * Reads the required {@code source} attribute. When assets are verified, a source without a
	 * scheme must name an existing file under the article root.
	 */
	private String readSource(Element element) throws ArticleReaderException {
		String source = requiredAttribute(element, "source");
		// A ':' anywhere marks the source as having a scheme, so URLs are never checked. With
		// verification on, "page1.jpg" must be a regular file under root; a directory of that name
		// fails.
		if (_verifyAssets && source.indexOf(':') < 0 && !new File(_root, source).isFile()) {
			throw new ArticleReaderException("Missing asset " + source);
		}
		return source;
	}

	private static Dimension readSize(Element element) {
		if (element.hasAttribute("width") && element.hasAttribute("height")) {
			// The values are parsed as written; a non-integer throws NumberFormatException, which
			// readArticleXml wraps in ArticleReaderException.
			return new Dimension(Integer.parseInt(element.getAttribute("width")), Integer.parseInt(element.getAttribute("height")));
		}
		return null;
	}

	/**
	 * Bounds are given as x, y, width and height attributes; null when absent.
	 */
	private static Rect readBounds(Element element) {
		// x and y default to 0. For example, x=10 y=20 width=100 height=50 give a Rect with left
		// 10, top 20, right 110 and bottom 70.
		if (!element.hasAttribute("width") || !element.hasAttribute("height")) {
			return null;
		}
		int x = intAttribute(element, "x", 0);
		int y = intAttribute(element, "y", 0);
		return new Rect(x, y, x + Integer.parseInt(element.getAttribute("width")), y + Integer.parseInt(element.getAttribute("height")));
	}

	static String requiredAttribute(Element element, String name) throws ArticleReaderException {
		// Only presence is checked: an empty value passes and "" is returned.
		if (!element.hasAttribute(name)) {
			throw new ArticleReaderException("<" + element.getTagName() + "> lacks attribute " + name);
		}
		return element.getAttribute(name);
	}

	/**
	 * The attribute's value, or null when the element lacks it.
	 */
	static String optionalAttribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	static int intAttribute(Element element, String name, int defaultValue) {
		// The value is trimmed first, so " 768 " reads as 768. A present but non-numeric value
		// throws NumberFormatException rather than falling back to the default.
		return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name).trim()) : defaultValue;
	}

	private static float floatAttribute(Element element, String name, float defaultValue) {
		return element.hasAttribute(name) ? Float.parseFloat(element.getAttribute(name).trim()) : defaultValue;
	}

	private static boolean booleanAttribute(Element element, String name, boolean defaultValue) {
		// parseBoolean is true only for "true", in any case, so a present "yes" or "1" gives
		// false, not the default.
		return element.hasAttribute(name) ? Boolean.parseBoolean(element.getAttribute(name).trim()) : defaultValue;
	}

	/**
	 * The direct child elements of parent with the given tag name, in document order.
	 */
	static List<Element> children(Element parent, String tagName) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		// getChildNodes holds only direct children, so same-named elements deeper down are left to
		// recursive calls; text and comment nodes fail the type check.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && tagName.equals(((Element) node).getTagName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	static Element firstChild(Element parent, String tagName) {
		List<Element> elements = children(parent, tagName);
		// Returns the first match in document order, or null when there is none, which
		// readRendition accepts.
		return elements.isEmpty() ? null : elements.get(0);
	}
}
