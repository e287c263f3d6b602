package au.com.zaldanor.radps.articlemodel;

/**
 * An event declared on a container overlay: when the trigger fires, the target overlay is switched
 * to the given state.
 */
public class OverlayEvent {
    /**
     * What fires the event, e.g. "tap".
     */
    public final String trigger;

    /**
     * Id of the overlay the event acts on.
     */
    public final String targetId;

    /**
     * Name of the state the target is switched to.
     */
    public final String targetState;

    public OverlayEvent(String trigger, String targetId, String targetState) {
        this.trigger = trigger;
        this.targetId = targetId;
        this.targetState = targetState;
    }
}
