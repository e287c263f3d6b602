package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.model.joins.CollectionElement;

/**
 * A card of a browse page: one collection element shown with its card template.
 */
public class Card
{
    private final CollectionElement _collectionElement;

    public Card(CollectionElement collectionElement)
    {
        _collectionElement = collectionElement;
    }

    public CollectionElement getCollectionElement()
    {
        return _collectionElement;
    }

    public ContentElement<?> getContentElement()
    {
        return _collectionElement.getContentElement();
    }
}
