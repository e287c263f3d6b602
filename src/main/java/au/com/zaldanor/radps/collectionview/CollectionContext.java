package au.com.zaldanor.radps.collectionview;

import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.Publication;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.joins.UnversionedReference;

/**
 * What the collection screen's controllers share: the publication and the top-level (drawer) collection.
 * Only the members that the analytics and load-at code read are here; the collection screen, which builds
 * the context, adds its construction and the rest.
 */
public class CollectionContext
{
	private UnversionedReference<Publication> _publication;
	private CollectionElement _drawerCollectionElement;

	public UnversionedReference<Publication> getPublication()
	{
		return _publication;
	}

	public CollectionElement getDrawerCollectionElement()
	{
		return _drawerCollectionElement;
	}

	public Collection getDrawerCollection()
	{
		return (Collection) _drawerCollectionElement.getContentElement();
	}
}
