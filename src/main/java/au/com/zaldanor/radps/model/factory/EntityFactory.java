/*
 * Each getOrCreate method holds its type's DATABASE_LOCK across find, setUp, initWith and cache,
 * so two threads asking for the same id cannot both miss the lookup and build two objects.
 * Descriptors are routed first by their Java subclass and then by their entityType string, while
 * getEntityClass maps a descriptor to the class that hasEntity looks in. Building a chunk from a
 * page goes through getOrCreateEntity for each element, then stores each content and the chunk,
 * logging database failures rather than throwing them. Of the getOrCreate methods, only
 * getOrCreateUnversionedReference stores what it creates.
 */
package au.com.zaldanor.radps.model.factory;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Banner;
import au.com.zaldanor.radps.model.CardTemplate;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.Entity;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.IChunkList;
import au.com.zaldanor.radps.model.Layout;
import au.com.zaldanor.radps.model.ModelDao;
import au.com.zaldanor.radps.model.PagedChunk;
import au.com.zaldanor.radps.model.Publication;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;
import au.com.zaldanor.radps.model.vo.CardTemplateDescriptor;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.ElementsDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.model.vo.LayoutDescriptor;
import au.com.zaldanor.radps.model.vo.Resource;
import au.com.zaldanor.radps.model.vo.SharedResourceDescriptor;
import au.com.zaldanor.radps.persistence.ModelObjectCache;
import au.com.zaldanor.radps.persistence.Persistent;

import dagger.ObjectGraph;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes model objects. An entity is looked up by the id its descriptor names and made only when
 * there is none, so one id gives one instance: a new entity is put in the ModelObjectCache at
 * once, and later lookups through the DAOs return it even before it is stored. New objects are
 * injected and post-constructed here.
 */
@Singleton
public class EntityFactory
{
    /**
     * The graph that setUp injects every new model object with, before postConstruct runs.
     */
    @Inject ObjectGraph _applicationGraph;
    /**
     * New entities go in here right after initWith, keyed by their class and id.
     */
    @Inject ModelObjectCache _modelObjectCache;

    /**
     * Built by the injector, which fills the fields above after construction, so the factory only
     * works once injection is done.
     */
    @Inject
    public EntityFactory()
    {
    }

    // CHUNKS AND ELEMENTS

    /**
     * A chunk of the owner's collection holding the page's elements (their entities got or
     * created), stored with its elements.
     */
    public PagedChunk createSignalingChunk(IChunkList owner, ElementsDescriptor desc)
    {
        // The owner's collection must be a FilteredCollection; any other type fails here with a
        // ClassCastException.
        FilteredCollection collection = (FilteredCollection) owner.getCollection();
        // setUp injects and post-constructs the chunk before any element is added, and the
        // descriptor's previous and next page hrefs go with it.
        PagedChunk chunk = setUp(new PagedChunk(owner, collection, desc.prevPageHref, desc.nextPageHref));

        // Elements go straight into the chunk's own list, in the order the page lists them.
        LinkedList<CollectionElement> elements = chunk.getElements();
        // Position within this page: 0 for the first descriptor, 1 for the second, and so on.
        int index = 0;
        for (EntityDescriptor elementDesc : desc.elements)
        {
            // The cast assumes every page element is a content element, and getOrCreateEntity
            // throws IllegalArgumentException for an unhandled type, which ends the whole chunk
            // build.
            ContentElement<?> content = (ContentElement<?>) getOrCreateEntity(elementDesc);
            try
            {
                // Each content is stored before its element refers to it by id; a failure is only
                // logged, and the element is still added.
                content.persist();
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist %s", content);
            }
            // The chunk id is passed as 0 and no card template is given, so these elements fall
            // back to the layout's template; the sort value comes from the element descriptor.
            elements.add(createCollectionElement(collection, content, index++, 0, elementDesc.sortValue, null));
        }

        try
        {
            // The chunk is stored only after all its elements are added; a failure is logged and
            // the unstored chunk is still returned.
            chunk.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist %s", chunk);
        }
        return chunk;
    }

    /**
     * A chunk of the owner's collection holding the given elements, not stored yet.
     */
    public PagedChunk createSignalingChunk(IChunkList owner, List<CollectionElement> elements)
    {
        // The same FilteredCollection cast rule applies here, and the chunk gets no page hrefs.
        FilteredCollection collection = (FilteredCollection) owner.getCollection();
        PagedChunk chunk = setUp(new PagedChunk(owner, collection, null, null));
        // Elements are added as given, with their index and chunk id left unchanged.
        chunk.getElements().addAll(elements);
        return chunk;
    }

    /**
     * A new element of the collection, not stored yet.
     */
    public CollectionElement createCollectionElement(Collection parent, ContentElement<?> content, int index, int chunkId, String sortValue, CardTemplate cardTemplate)
    {
        // Goes through setUp so the element's DatabaseUtils and executor are injected before its
        // lazy getters or backgroundPersist are used.
        return setUp(new CollectionElement(parent, content, index, chunkId, sortValue, cardTemplate));
    }

    // ENTITIES

    /**
     * True when an entity with the descriptor's id exists.
     */
    public boolean hasEntity(EntityDescriptor desc)
    {
        // A null class for an unknown or missing entityType gives false without any database
        // lookup.
        Class<? extends Entity> clazz = getEntityClass(desc);
        // A SQLException inside find is logged and also gives false.
        return clazz != null && find(clazz, Entity.createId(desc)) != null;
    }

    public boolean hasFilteredCollection(CollectionDescriptor desc)
    {
        // Looks only among FilteredCollections, whatever the descriptor's entityType says.
        return find(FilteredCollection.class, Entity.createId(desc)) != null;
    }

    /**
     * Gets or creates the entity of the descriptor's type.
     */
    public Entity getOrCreateEntity(EntityDescriptor desc)
    {
        // Subclasses are checked before entityType, so a CollectionDescriptor always becomes a
        // FilteredCollection.
        if (desc instanceof CollectionDescriptor)
            return getOrCreateFilteredCollection((CollectionDescriptor) desc);
        if (desc instanceof ArticleDescriptor)
            return getOrCreateArticle((ArticleDescriptor) desc);
        if (desc instanceof LayoutDescriptor)
            return getOrCreateLayout((LayoutDescriptor) desc);
        if (desc instanceof CardTemplateDescriptor)
            return getOrCreateCardTemplate((CardTemplateDescriptor) desc);

        // Plain descriptors are routed by entityType, and only publication and banner are handled
        // this way.
        EntityType type = EntityType.parse(desc.entityType);
        if (type == EntityType.PUBLICATION)
            return getOrCreatePublication(desc);
        if (type == EntityType.BANNER)
            return getOrCreateBanner(desc);

        // A plain descriptor typed article, layout, collection or card template, or with a null or
        // unknown type, ends here.
        throw new IllegalArgumentException("Unhandled entity type " + desc.entityType);
    }

    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor desc)
    {
        // The lock spans both lookup and creation, so concurrent callers with the same id get one
        // instance.
        synchronized (Collection.DATABASE_LOCK)
        {
            // A database error inside find reads as not found, so a new collection is made for
            // that id.
            FilteredCollection collection = find(FilteredCollection.class, Entity.createId(desc));
            if (collection == null)
            {
                collection = setUp(new FilteredCollection());
                collection.initWith(desc);
                // Runs after initWith because the cache key is getId as initWith leaves it.
                cache(FilteredCollection.class, collection.getId(), collection);
            }
            return collection;
        }
    }

    public Article getOrCreateArticle(ArticleDescriptor desc)
    {
        // These are the same find, setUp, initWith and cache steps, under Article's own lock, so
        // different entity types do not block each other.
        synchronized (Article.DATABASE_LOCK)
        {
            Article article = find(Article.class, Entity.createId(desc));
            if (article == null)
            {
                article = setUp(new Article());
                article.initWith(desc);
                cache(Article.class, article.getId(), article);
            }
            return article;
        }
    }

    public Publication getOrCreatePublication(EntityDescriptor desc)
    {
        synchronized (Publication.DATABASE_LOCK)
        {
            Publication publication = find(Publication.class, Entity.createId(desc));
            if (publication == null)
            {
                publication = setUp(new Publication());
                publication.initWith(desc);
                cache(Publication.class, publication.getId(), publication);
            }
            return publication;
        }
    }

    public Layout getOrCreateLayout(LayoutDescriptor desc)
    {
        synchronized (Layout.DATABASE_LOCK)
        {
            Layout layout = find(Layout.class, Entity.createId(desc));
            if (layout == null)
            {
                layout = setUp(new Layout());
                layout.initWith(desc);
                cache(Layout.class, layout.getId(), layout);
            }
            return layout;
        }
    }

    public CardTemplate getOrCreateCardTemplate(CardTemplateDescriptor desc)
    {
        synchronized (CardTemplate.DATABASE_LOCK)
        {
            CardTemplate template = find(CardTemplate.class, Entity.createId(desc));
            if (template == null)
            {
                template = setUp(new CardTemplate());
                template.initWith(desc);
                cache(CardTemplate.class, template.getId(), template);
            }
            return template;
        }
    }

    public Banner getOrCreateBanner(EntityDescriptor desc)
    {
        synchronized (Banner.DATABASE_LOCK)
        {
            Banner banner = find(Banner.class, Entity.createId(desc));
            if (banner == null)
            {
                banner = setUp(new Banner());
                banner.initWith(desc);
                cache(Banner.class, banner.getId(), banner);
            }
            return banner;
        }
    }

    /**
     * The reference of the entity's unversioned id; a new one names the entity as both current
     * and latest and is stored.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> UnversionedReference<T> getOrCreateUnversionedReference(T entity) throws SQLException
    {
        // Lookup and store share one lock, so a second caller finds the stored reference instead
        // of making another.
        synchronized (UnversionedReference.DATABASE_LOCK)
        {
            // Looked up by getEntityId rather than getId; an existing reference is returned as
            // stored, without naming this entity in it.
            UnversionedReference<T> reference = UnversionedReference.getDao().queryForId(entity.getEntityId());
            if (reference == null)
            {
                reference = setUp(new UnversionedReference<T>(entity));
                // Unlike the other factories here, a SQLException from persist reaches the caller.
                reference.persist();
            }
            return reference;
        }
    }

    // SHARED RESOURCES

    /**
     * The shared resource of the descriptor's href; the same instance for the same href.
     */
    public SharedResource getOrCreateSharedResource(SharedResourceDescriptor desc)
    {
        synchronized (SharedResource.DATABASE_LOCK)
        {
            // Keyed by the href itself, with no Entity.createId step, which matches the id that
            // initWith takes from selfHref.
            SharedResource sharedResource = find(SharedResource.class, desc.selfHref);
            if (sharedResource == null)
            {
                sharedResource = setUp(new SharedResource());
                // initWith also gives the new resource a fresh random local storage id, so its
                // files get a folder of their own.
                sharedResource.initWith(desc);
                cache(SharedResource.class, sharedResource.getId(), sharedResource);
            }
            return sharedResource;
        }
    }

    /**
     * A new link from the article to the shared resource its manifest.json resource names, not
     * stored yet.
     */
    public ArticleSharedResource createArticleSharedResource(Article article, Resource resource, SharedResource sharedResource)
    {
        // This skips setUp, find and cache, so the link is not injected or post-constructed, and
        // each call makes a separate link.
        return new ArticleSharedResource(article, resource, sharedResource);
    }

    // PRIVATE

    private <T extends Persistent> T setUp(T object)
    {
        // Injection comes first so the object is fully wired when postConstruct runs.
        _applicationGraph.inject(object);
        object.postConstruct();
        return object;
    }

    private <T> void cache(Class<T> clazz, String id, T object)
    {
        _modelObjectCache.silentPut(clazz, id, object);
    }

    private <T> T find(Class<T> clazz, String id)
    {
        try
        {
            // Any SQLException is logged and turned into null, so callers cannot tell an error
            // from a missing row.
            return ModelDao.<T, String>getDao(clazz).queryForId(id);
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load %s %s", clazz.getSimpleName(), id);
            return null;
        }
    }

    private static Class<? extends Entity> getEntityClass(EntityDescriptor desc)
    {
        // Checked before entityType so that collection descriptors always map to
        // FilteredCollection.
        if (desc instanceof CollectionDescriptor)
            return FilteredCollection.class;

        EntityType type = EntityType.parse(desc.entityType);
        if (type == null)
            return null;

        switch (type)
        {
            case PUBLICATION:
                return Publication.class;
            // A plain descriptor typed "collection" or "view" also maps to FilteredCollection.
            case COLLECTION:
                return FilteredCollection.class;
            case ARTICLE:
                return Article.class;
            case LAYOUT:
                return Layout.class;
            case CARD_TEMPLATE:
                return CardTemplate.class;
            case BANNER:
                return Banner.class;
            default:
                return null;
        }
    }
}
