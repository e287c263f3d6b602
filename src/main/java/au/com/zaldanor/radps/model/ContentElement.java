package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.model.enums.AccessState;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity that can be an element of a collection and be shown to the reader: an article, a
 * collection or a banner. Adds what the reader sees of it and what it takes to open it.
 */
public abstract class ContentElement<D extends EntityDescriptor> extends Entity<D>
{
    @DatabaseField(columnName = "title")
    String _title;

    @DatabaseField(columnName = "productIds", dataType = DataType.SERIALIZABLE)
    ArrayList<String> _productIds = new ArrayList<String>();

    @DatabaseField(columnName = "accessState")
    AccessState _accessState = AccessState.FREE;

    @DatabaseField(columnName = "isAd")
    boolean _isAd;

    @DatabaseField(columnName = "hideFromBrowsePage")
    boolean _hideFromBrowsePage;

    @Override
    protected void applyDescriptor(EntityDescriptor desc)
    {
        super.applyDescriptor(desc);

        if (desc.title != null)
            _title = desc.title;
        if (desc.productIds != null)
            _productIds = new ArrayList<String>(desc.productIds);
        if (desc.accessState != null)
            _accessState = AccessState.parse(desc.accessState);
        if (desc.entityName != null)
        {
            _isAd = desc.isAd;
            _hideFromBrowsePage = desc.hideFromBrowsePage;
        }
    }

    /**
     * The entity name, unique within the publication for its type.
     */
    public String getName()
    {
        return getEntityName();
    }

    public String getTitle()
    {
        return _title;
    }

    /**
     * The product ids that entitle a reader to this element; empty when there are none.
     */
    public List<String> getProductIds()
    {
        return _productIds != null ? _productIds : new ArrayList<String>();
    }

    public AccessState getAccessState()
    {
        return _accessState;
    }

    public boolean isAd()
    {
        return _isAd;
    }

    /**
     * True when the element has no card of its own on the browse page.
     */
    public boolean hideFromBrowsePage()
    {
        return _hideFromBrowsePage;
    }

    /**
     * The thumbnail image of the element, sized on request; null when it has none.
     */
    public DynamicImageHref getDynamicThumbnailHref()
    {
        String href = getHref("thumbnail");
        return href != null ? new DynamicImageHref(href) : null;
    }
}
