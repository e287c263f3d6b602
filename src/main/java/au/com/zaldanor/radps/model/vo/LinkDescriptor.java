package au.com.zaldanor.radps.model.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One named link of a delivery entity: its href plus whatever other data the link carries (for a
 * layout's "cardTemplates" link, the parsed List&lt;CardTemplateDescriptor&gt; under "cardTemplates").
 */
public class LinkDescriptor implements Serializable {
    public String href;
    public Map<String, Object> otherData = new HashMap<String, Object>();
}
