package au.com.zaldanor.radps.analytics.metrics;

import au.com.zaldanor.radps.articlemodel.AudioOverlay;
import au.com.zaldanor.radps.articlemodel.ButtonOverlay;
import au.com.zaldanor.radps.articlemodel.HyperlinkOverlay;
import au.com.zaldanor.radps.articlemodel.ImageOverlay;
import au.com.zaldanor.radps.articlemodel.ImagePanOverlay;
import au.com.zaldanor.radps.articlemodel.ImageSequenceOverlay;
import au.com.zaldanor.radps.articlemodel.Overlay;
import au.com.zaldanor.radps.articlemodel.ScrollableFrameOverlay;
import au.com.zaldanor.radps.articlemodel.VideoOverlay;
import au.com.zaldanor.radps.articlemodel.parser.OverlayType;

/**
 * Describes an overlay (rich media) of an article: "dps.rich.id" and "dps.rich.type" (an
 * OverlayType). The two ENGAGEMENT maps give "dps.rich.engagement", how an overlay was started.
 */
public class OverlayMetrics extends AbstractMetrics {

    public static final OverlayMetrics ENGAGEMENT_AUTO_PLAY = new OverlayMetrics("Auto Play");
    public static final OverlayMetrics ENGAGEMENT_USER_INITIATED = new OverlayMetrics("User Initiated");

    public OverlayMetrics(Overlay overlay) {
        super("dps.rich.");
        setData("id", overlay.id);
        setData("type", getOverlayType(overlay));
    }

    private OverlayMetrics(String engagement) {
        super("dps.rich.");
        setData("engagement", engagement);
    }

    /**
     * The type of the overlay's model class, or null for a kind with no single type
     * (a MultiStateOverlay may be a container or a slideshow).
     */
    private static OverlayType getOverlayType(Overlay overlay) {
        if (overlay instanceof AudioOverlay) {
            return OverlayType.AUDIO;
        } else if (overlay instanceof VideoOverlay) {
            return OverlayType.VIDEO;
        } else if (overlay instanceof ButtonOverlay) {
            return OverlayType.BUTTON;
        } else if (overlay instanceof HyperlinkOverlay) {
            return OverlayType.HYPERLINK;
        } else if (overlay instanceof ImagePanOverlay) {
            return OverlayType.IMAGE_PAN;
        } else if (overlay instanceof ImageSequenceOverlay) {
            return OverlayType.IMAGE_SEQUENCE;
        } else if (overlay instanceof ImageOverlay) {
            return OverlayType.IMAGE;
        } else if (overlay instanceof ScrollableFrameOverlay) {
            return OverlayType.SCROLLABLE_FRAME;
        }
        return null;
    }
}
