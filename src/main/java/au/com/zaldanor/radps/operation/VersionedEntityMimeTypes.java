/*
 * Maps a model entity to the versioned media type string for its JSON form. It tests the concrete
 * model types in a fixed order and splits collections into search and view types. The injection
 * graph holds it as a singleton.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Banner;
import au.com.zaldanor.radps.model.CardTemplate;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.Entity;
import au.com.zaldanor.radps.model.Layout;
import au.com.zaldanor.radps.model.Publication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VersionedEntityMimeTypes
{

    /**
     * Each value is a media type with a version parameter. getMimeType only ever returns
     * PUBLICATION, VIEW, LAYOUT, ARTICLE, BANNER, CARD_TEMPLATE or SEARCH.
     */
    public static String PUBLICATION = "application/vnd.adobe.publication+json; version=1",
            VIEW = "application/vnd.adobe.view+json; version=2",
            VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=2",
            LAYOUT = "application/vnd.adobe.layout+json; version=1",
            ARTICLE = "application/vnd.adobe.article+json; version=2",
            PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1",
            BANNER = "application/vnd.adobe.banner+json; version=1",
            CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1",
            SEARCH = "application/vnd.adobe.search+json; version=2",
            SEARCH_ELEMENTS = "application/vnd.adobe.searchelements+json; version=2";

    @Inject
    public VersionedEntityMimeTypes()
    {

    }

    /**
     * For any other type, including null (since instanceof is false for null), this logs an error
     * and returns null, so callers must handle a null result.
     */
    public String getMimeType(Entity entity)
    {
        String mimeType = null;

        if (entity instanceof Publication)
        {
            mimeType = PUBLICATION;
        }
        else if (entity instanceof Collection)
        {
            // For example, a Collection whose isSearch returns true yields the search+json type,
            // and any other Collection yields the view+json type.
            if (((Collection) entity).isSearch())
            {
                mimeType = SEARCH;
            }
            else
            {
                mimeType = VIEW;
            }
        }
        else if (entity instanceof Layout)
        {
            mimeType = LAYOUT;
        }
        else if (entity instanceof Article)
        {
            mimeType = ARTICLE;
        }
        else if (entity instanceof Banner)
        {
            mimeType = BANNER;
        }
        else if (entity instanceof CardTemplate)
        {
            mimeType = CARD_TEMPLATE;
        }
        else
        {
            DpsLog.e(DpsLogCategory.MODEL, "Entity mimetype not found");
        }

        return mimeType;
    }
}
