package au.com.zaldanor.radps.model.vo;

import java.util.Map;

/**
 * A card template of a layout, as listed in the layout's "cardTemplates" link. A template that
 * only carries its links ("self") and no data is a shell, to be fetched on its own.
 */
public class CardTemplateDescriptor extends EntityDescriptor {
    public int index;
    /**
     * The template's own settings, passed through as parsed JSON.
     */
    public Map<String, Object> data;
}
