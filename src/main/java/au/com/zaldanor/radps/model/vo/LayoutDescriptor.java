package au.com.zaldanor.radps.model.vo;

/**
 * A collection layout. Its "cardTemplates" link holds the List&lt;CardTemplateDescriptor&gt; under
 * otherData "cardTemplates".
 */
public class LayoutDescriptor extends EntityDescriptor {
    public boolean useBackgroundImage;
}
