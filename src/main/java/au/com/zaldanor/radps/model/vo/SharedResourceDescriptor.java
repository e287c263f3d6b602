package au.com.zaldanor.radps.model.vo;

/**
 * A shared resource as named by the delivery service: its href and its publication.
 */
public class SharedResourceDescriptor {
    public String selfHref;
    public String publicationId;
}
