package au.com.zaldanor.radps.utils;

/**
 * Thrown when a delivery service response is not the JSON entity, collection page or list that
 * was expected.
 */
public class EntityDeliveryServiceParserException extends Exception {

    public EntityDeliveryServiceParserException(String message) {
        super(message);
    }

    public EntityDeliveryServiceParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
