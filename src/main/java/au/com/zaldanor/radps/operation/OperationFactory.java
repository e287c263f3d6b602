/*
 * Builds the app's background operations: sign-in and sign-out, article and shared-resource
 * manifest download and parsing, refreshes, update and visibility checks, collection loading,
 * purging, entitlements, offers, purchases, pinning and card prefetch. Apart from the last method,
 * every create method follows one sequence. It constructs the operation, injects it through the
 * application ObjectGraph, calls postConstruct, then calls setOwner with the model object it works
 * on, and returns it. Some constructors also receive dependencies held in this factory's own
 * injected fields. None of the methods runs the operation it builds; each hands it back to the
 * caller, and two list types also receive the factory itself.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.analytics.SearchEvents;
import au.com.zaldanor.radps.articlemodel.parser.ArticleManifestXmlReader;
import au.com.zaldanor.radps.articlemodel.parser.ArticleXmlReader;
import au.com.zaldanor.radps.articlemodel.parser.FolioXmlReader;
import au.com.zaldanor.radps.articlemodel.parser.ManifestJsonReader;
import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.collectionview.controller.ArticleViewUtils;
import au.com.zaldanor.radps.collectionview.controller.LoadAtTarget;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadManager;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Card;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.Entity;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.Layout;
import au.com.zaldanor.radps.model.Publication;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
import au.com.zaldanor.radps.operation.article.ArticleDownloadAndParseOperation;
import au.com.zaldanor.radps.operation.article.ArticleDownloadAndParseOperationBucket;
import au.com.zaldanor.radps.operation.article.ArticleDownloadAndParseOperationList;
import au.com.zaldanor.radps.operation.article.ArticleSharedResourcesDownloadOperationList;
import au.com.zaldanor.radps.operation.article.ArticleUpdateAndDownloadOperationList;
import au.com.zaldanor.radps.operation.article.ArticleUpdateOperationList;
import au.com.zaldanor.radps.operation.article.ManifestJsonDownloadOperation;
import au.com.zaldanor.radps.operation.article.ManifestJsonParseOperation;
import au.com.zaldanor.radps.operation.article.ManifestXmlDownloadOperation;
import au.com.zaldanor.radps.operation.article.ManifestXmlParseOperation;
import au.com.zaldanor.radps.operation.article.RefreshProductIdsOperation;
import au.com.zaldanor.radps.operation.article.SetArticleSharedResourcesOperation;
import au.com.zaldanor.radps.operation.article.SharedResourceDownloadOperation;
import au.com.zaldanor.radps.operation.article.SharedResourceDownloadOperationList;
import au.com.zaldanor.radps.operation.article.SharedResourceJsonDownloadOperation;
import au.com.zaldanor.radps.operation.article.SharedResourceJsonParseOperation;
import au.com.zaldanor.radps.operation.article.SharedResourcesDownloadOperationBucket;
import au.com.zaldanor.radps.operation.collection.CollectionElementsDownloadOperationBucket;
import au.com.zaldanor.radps.operation.collection.CollectionLoadElementsOperation;
import au.com.zaldanor.radps.operation.collection.CollectionLoadMoreElementsOperation;
import au.com.zaldanor.radps.operation.pinning.ClearPinFlagsOperation;
import au.com.zaldanor.radps.operation.pinning.PinCollectionArticlesOperation;
import au.com.zaldanor.radps.operation.pinning.PinCollectionBrowsePageOperation;
import au.com.zaldanor.radps.operation.pinning.PinCollectionOperationList;
import au.com.zaldanor.radps.operation.pinning.PinCollectionPagedChunksOperation;
import au.com.zaldanor.radps.operation.pinning.SetPinInProgressOperation;
import au.com.zaldanor.radps.operation.pinning.SetPinnedOperation;
import au.com.zaldanor.radps.operation.pinning.SetPinnedWithErrorOperation;
import au.com.zaldanor.radps.operation.pinning.UnpinCollectionOperation;
import au.com.zaldanor.radps.operation.prefetch.PrefetchCardOperationList;
import au.com.zaldanor.radps.operation.purge.AbstractPurgeOperation;
import au.com.zaldanor.radps.operation.purge.ArticlePurgeOperation;
import au.com.zaldanor.radps.operation.purge.CollectionPurgeOperation;
import au.com.zaldanor.radps.operation.purge.SharedResourcePurgeOperation;
import au.com.zaldanor.radps.operation.purge.UpdateAccessedTimeOperation;
import au.com.zaldanor.radps.operation.refresh.CollectionRefreshOperation;
import au.com.zaldanor.radps.operation.refresh.EntityRefreshOperation;
import au.com.zaldanor.radps.operation.refresh.LayoutRefreshOperation;
import au.com.zaldanor.radps.operation.refresh.SearchRefreshOperation;
import au.com.zaldanor.radps.operation.update.CollectionUpdateCheckOperation;
import au.com.zaldanor.radps.operation.update.CollectionVisibilityCheckOperation;
import au.com.zaldanor.radps.operation.update.EntityUpdateCheckOperation;
import au.com.zaldanor.radps.operation.update.PublicationUpdateCheckOperation;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.DownloadAndParseArticlesJsonOperation;
import au.com.zaldanor.radps.utils.DpsActivity;
import au.com.zaldanor.radps.utils.FileUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;
import au.com.zaldanor.radps.utils.factories.StreamFactory;

import dagger.ObjectGraph;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OperationFactory {

    @Inject
    public OperationFactory() {
    }

    @Inject
    ObjectGraph _applicationGraph;
    /**
     * Every remaining injected field is passed directly into at least one operation constructor
     * below; the rest of an operation's needs come from graph injection instead.
     */
    @Inject
    DpsDownloadManager _downloadManager;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    FileUtils _fileUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    StreamFactory _streamFactory;
    @Inject
    ArticleXmlReader _articleXmlReader;
    @Inject
    FolioXmlReader _folioXmlReader;
    @Inject
    ArticleManifestXmlReader _manifestXmlReader;
    @Inject
    ManifestJsonReader _manifestJsonReader;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    SettingsService _settingsService;
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    ArticleViewUtils _articleViewUtils;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    SearchEvents _searchEvents;
    @Inject
    CollectionEvents _collectionEvents;

    /**
     * The credentials go only to the constructor. The authentication model becomes the owner
     * through the one-argument setOwner, after inject and postConstruct have already run.
     */
    public SignInOperation createSignIn(AuthenticationModel model,
                                        String username, String password) {
        SignInOperation signInOperation = new SignInOperation(username, password);
        _applicationGraph.inject(signInOperation);
        signInOperation.postConstruct();
        signInOperation.setOwner(model);
        return signInOperation;
    }

    /**
     * Same sequence as sign-in with no constructor arguments; the owner is again the
     * authentication model, set with the one-argument form.
     */
    public SignOutOperation createSignOut(AuthenticationModel model) {
        SignOutOperation signOutOperation = new SignOutOperation();
        _applicationGraph.inject(signOutOperation);
        signOutOperation.postConstruct();
        signOutOperation.setOwner(model);
        return signOutOperation;
    }

    //region ArticleModel

    public ManifestXmlParseOperation createManifestXmlParse(Article article) {
        // This is the only parse operation built with DatabaseUtils; it also receives the stream
        // factory and the article manifest XML reader directly.
        ManifestXmlParseOperation manifestXmlParseOperation = new ManifestXmlParseOperation(article, _fileUtils, _databaseUtils, _streamFactory, _manifestXmlReader);
        _applicationGraph.inject(manifestXmlParseOperation);
        manifestXmlParseOperation.postConstruct();
        // The owner call here passes true. Some other methods use the one-argument form instead:
        // the article lists and buckets, the JSON manifest operations, the offers refresh and the
        // pin list.
        manifestXmlParseOperation.setOwner(article, true);
        return manifestXmlParseOperation;
    }

    /**
     * Any IOException raised while building propagates to the caller, and no operation is returned
     * in that case. The download manager, thread utilities and settings are passed to the
     * constructor rather than injected.
     */
    public ManifestXmlDownloadOperation createManifestXmlDownload(Article article, Collection collection) throws IOException {
        ManifestXmlDownloadOperation manifestXmlDownloadOperation = new ManifestXmlDownloadOperation(article, collection, _downloadManager, _threadUtils, _settingsService);
        _applicationGraph.inject(manifestXmlDownloadOperation);
        manifestXmlDownloadOperation.postConstruct();
        manifestXmlDownloadOperation.setOwner(article, true);
        return manifestXmlDownloadOperation;
    }

    /**
     * Receives the most constructor dependencies of any operation here: download, threading,
     * settings, file and stream helpers, both XML readers and the article view utilities. The
     * caller's progress listener is forwarded unchanged.
     */
    public ArticleDownloadAndParseOperation createArticleDownloadAndParse(Article article, FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        ArticleDownloadAndParseOperation articleDownloadAndParseOperation = new ArticleDownloadAndParseOperation(article, progressListener, _downloadManager, _threadUtils, _settingsService, _fileUtils, _streamFactory, _articleXmlReader, _folioXmlReader, _articleViewUtils);
        _applicationGraph.inject(articleDownloadAndParseOperation);
        articleDownloadAndParseOperation.postConstruct();
        articleDownloadAndParseOperation.setOwner(article, true);
        return articleDownloadAndParseOperation;
    }

    //endregion Article download

    //region Refresh Entity

    public EntityRefreshOperation createEntityRefreshOperation(Entity<?> entity) {
        // Accepts any Entity type through the wildcard; the refresh operation gets everything else
        // it needs from graph injection.
        EntityRefreshOperation refreshEntityOperation = new EntityRefreshOperation(entity);
        _applicationGraph.inject(refreshEntityOperation);
        refreshEntityOperation.postConstruct();
        refreshEntityOperation.setOwner(entity, true);
        return refreshEntityOperation;
    }

    public CollectionRefreshOperation createCollectionRefreshOperation(Collection collection) {
        CollectionRefreshOperation refreshCollectionOperation = new CollectionRefreshOperation(collection);
        _applicationGraph.inject(refreshCollectionOperation);
        refreshCollectionOperation.postConstruct();
        refreshCollectionOperation.setOwner(collection, true);
        return refreshCollectionOperation;
    }

    /**
     * The two analytics event objects are handed to the constructor directly; the collection is
     * also the owner.
     */
    public SearchRefreshOperation createSearchRefreshOperation(Collection collection) {
        SearchRefreshOperation searchRefreshOperation = new SearchRefreshOperation(collection, _searchEvents, _collectionEvents);
        _applicationGraph.inject(searchRefreshOperation);
        searchRefreshOperation.postConstruct();
        searchRefreshOperation.setOwner(collection, true);
        return searchRefreshOperation;
    }

    public LayoutRefreshOperation createLayoutRefreshOperation(Layout layout) {
        LayoutRefreshOperation refreshLayoutOperation = new LayoutRefreshOperation(layout);
        _applicationGraph.inject(refreshLayoutOperation);
        refreshLayoutOperation.postConstruct();
        refreshLayoutOperation.setOwner(layout, true);
        return refreshLayoutOperation;
    }

    //endregion Refresh

    //region Check Update

    public EntityUpdateCheckOperation createEntityUpdateCheckOperation(UnversionedReference<?> entity) {
        // The diamond infers the operation's type argument from the wildcard reference, while the
        // method itself returns the raw EntityUpdateCheckOperation type.
        EntityUpdateCheckOperation entityCheckUpdateOperation = new EntityUpdateCheckOperation<>(entity);
        _applicationGraph.inject(entityCheckUpdateOperation);
        entityCheckUpdateOperation.postConstruct();
        entityCheckUpdateOperation.setOwner(entity, true);
        return entityCheckUpdateOperation;
    }

    /**
     * Takes an unversioned reference to a Publication, and that same reference becomes the owner.
     */
    public PublicationUpdateCheckOperation createPublicationUpdateCheckOperation(UnversionedReference<Publication> publication) {
        PublicationUpdateCheckOperation publicationCheckUpdateOperation = new PublicationUpdateCheckOperation(publication);
        _applicationGraph.inject(publicationCheckUpdateOperation);
        publicationCheckUpdateOperation.postConstruct();
        publicationCheckUpdateOperation.setOwner(publication, true);
        return publicationCheckUpdateOperation;
    }

    /**
     * Both flags are forwarded unchanged to the constructor; the factory does not read them.
     */
    public CollectionUpdateCheckOperation createCollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> collection,
                                                                               boolean isTopLevelCollection, boolean forceVisibilityCheck) {
        CollectionUpdateCheckOperation collectionCheckUpdateOperation = new CollectionUpdateCheckOperation(collection,
                isTopLevelCollection, forceVisibilityCheck);
        _applicationGraph.inject(collectionCheckUpdateOperation);
        collectionCheckUpdateOperation.postConstruct();
        collectionCheckUpdateOperation.setOwner(collection, true);
        return collectionCheckUpdateOperation;
    }

    /**
     * Built from the same unversioned collection reference as the update check, but takes no
     * flags.
     */
    public CollectionVisibilityCheckOperation createCollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> collection) {
        CollectionVisibilityCheckOperation collectionVisibilityCheckOperation = new CollectionVisibilityCheckOperation(collection);
        _applicationGraph.inject(collectionVisibilityCheckOperation);
        collectionVisibilityCheckOperation.postConstruct();
        collectionVisibilityCheckOperation.setOwner(collection, true);
        return collectionVisibilityCheckOperation;
    }

    /**
     * The owner here is the paged chunk itself, not a collection, and the load-more option is
     * forwarded unchanged.
     */
    public CollectionLoadMoreElementsOperation createCollectionLoadMoreElementsOperation(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption loadMoreOption) {
        CollectionLoadMoreElementsOperation collectionLoadMoreElementsOperation = new CollectionLoadMoreElementsOperation(chunk, loadMoreOption);
        _applicationGraph.inject(collectionLoadMoreElementsOperation);
        collectionLoadMoreElementsOperation.postConstruct();
        collectionLoadMoreElementsOperation.setOwner(chunk, true);
        return collectionLoadMoreElementsOperation;
    }

    /**
     * The load target is forwarded unchanged; the collection is both constructor argument and
     * owner.
     */
    public CollectionLoadElementsOperation createCollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget) {
        CollectionLoadElementsOperation collectionLoadElementsOperation = new CollectionLoadElementsOperation(collection, loadAtTarget);
        _applicationGraph.inject(collectionLoadElementsOperation);
        collectionLoadElementsOperation.postConstruct();
        collectionLoadElementsOperation.setOwner(collection, true);
        return collectionLoadElementsOperation;
    }

    /**
     * Returned as the general OperationList type. The owner is the article, although the
     * collection and its element are passed in too.
     */
    public OperationList createArticleUpdateAndDownloadOperationList(Collection collection, CollectionElement collectionElement, Article article, boolean isPrefetch){
        ArticleUpdateAndDownloadOperationList articleUpdateAndDownloadOperationList =
                new ArticleUpdateAndDownloadOperationList(collection, collectionElement, article, isPrefetch);
        _applicationGraph.inject(articleUpdateAndDownloadOperationList);
        articleUpdateAndDownloadOperationList.postConstruct();
        articleUpdateAndDownloadOperationList.setOwner(article);
        return articleUpdateAndDownloadOperationList;
    }

    /**
     * The constructor takes the article before the collection, the same order as this method's
     * parameters.
     */
    public OperationList createArticleUpdateOperationList(Article article, Collection collection){
        ArticleUpdateOperationList operationList = new ArticleUpdateOperationList(article, collection);
        _applicationGraph.inject(operationList);
        operationList.postConstruct();
        operationList.setOwner(article);
        return operationList;
    }

    /**
     * The constructor takes collectionElement before article, the reverse of this method's
     * parameter order, so keep the two in step when editing either.
     */
    public OperationBucket createArticleDownloadAndParseOperationBucket(Article article, CollectionElement collectionElement, boolean isPrefetch){
        ArticleDownloadAndParseOperationBucket downloadAndParseOperationBucket =
                new ArticleDownloadAndParseOperationBucket(collectionElement, article, isPrefetch);
        _applicationGraph.inject(downloadAndParseOperationBucket);
        downloadAndParseOperationBucket.postConstruct();
        downloadAndParseOperationBucket.setOwner(article);
        return downloadAndParseOperationBucket;
    }

    /**
     * The factory passes itself as the last constructor argument, which gives the list a way to
     * reach this singleton.
     */
    public OperationList createArticleDownloadAndParseOperationList(Article article, CollectionElement collectionElement,
                                                                     FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch){
        ArticleDownloadAndParseOperationList downloadAndParseOperationList =
                new ArticleDownloadAndParseOperationList(article, collectionElement, progressListener, isPrefetch, this);
        _applicationGraph.inject(downloadAndParseOperationList);
        downloadAndParseOperationList.postConstruct();
        downloadAndParseOperationList.setOwner(article);
        return downloadAndParseOperationList;
    }
    //endregion Update Check

    //region Purge Operation

    public AbstractPurgeOperation createPurgeOperation(Purgeable purgeable) {

        // Picks the purge subclass by runtime type, tested in the order Article, SharedResource,
        // Collection, and the first match wins. The Collection branch casts to FilteredCollection,
        // so a purgeable reaching it must be a FilteredCollection.
        AbstractPurgeOperation purgeOperation;

        if (purgeable instanceof Article) {
            purgeOperation = new ArticlePurgeOperation((Article) purgeable);
        } else if (purgeable instanceof SharedResource) {
            purgeOperation = new SharedResourcePurgeOperation((SharedResource) purgeable);
        } else if (purgeable instanceof Collection) {
            purgeOperation = new CollectionPurgeOperation((FilteredCollection) purgeable);
        } else {
            // Any other Purgeable throws with its simple class name in the message. A null
            // purgeable fails all three instanceof tests and reaches this line too, where getClass
            // throws NullPointerException instead.
            throw new IllegalArgumentException("Unhandled purgeable type " + purgeable.getClass().getSimpleName());
        }

        // These steps are shared by all three subclasses once one has been chosen, so they run
        // only when no exception was thrown above.
        _applicationGraph.inject(purgeOperation);
        purgeOperation.postConstruct();
        purgeOperation.setOwner(purgeable, true);
        return purgeOperation;
    }

    /**
     * The accessed instant is forwarded as given, without conversion or range checks; the
     * purgeable is also the owner.
     */
    public UpdateAccessedTimeOperation createUpdateAccessedTimeOperation(Purgeable purgeable, long accessedInstant) {
        UpdateAccessedTimeOperation operation = new UpdateAccessedTimeOperation(purgeable, accessedInstant);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(purgeable, true);
        return operation;
    }

    //endregion Purge

    //region Purchase & Entitlements

    public RefreshEntitlementsOperation createRefreshEntitlementsOperation(ContentElement<?> entity) {
        // Entitlements and offers take the same ContentElement argument, but only this method
        // passes true to setOwner.
        RefreshEntitlementsOperation refreshEntitlementsOperation = new RefreshEntitlementsOperation(entity);
        _applicationGraph.inject(refreshEntitlementsOperation);
        refreshEntitlementsOperation.postConstruct();
        refreshEntitlementsOperation.setOwner(entity, true);
        return refreshEntitlementsOperation;
    }

    public RefreshOffersOperation createRefreshOffersOperation(ContentElement<?> entity) {
        RefreshOffersOperation refreshOffersOperation = new RefreshOffersOperation(entity);
        _applicationGraph.inject(refreshOffersOperation);
        refreshOffersOperation.postConstruct();
        refreshOffersOperation.setOwner(entity);
        return refreshOffersOperation;
    }

    /**
     * The offer id and the activity go only to the constructor; the content element is the owner.
     */
    public PurchaseOperation createPurchaseOperation(ContentElement<?> entity, String offerId, DpsActivity activity) {
        PurchaseOperation purchaseOperation = new PurchaseOperation(entity, offerId, activity);
        _applicationGraph.inject(purchaseOperation);
        purchaseOperation.postConstruct();
        purchaseOperation.setOwner(entity, true);
        return purchaseOperation;
    }

    /**
     * Owned by the article whose product ids it refreshes, with the two-argument setOwner.
     */
    public RefreshProductIdsOperation createRefreshProductIdsOperation(Article article) {
        RefreshProductIdsOperation refreshProductIdsOperation = new RefreshProductIdsOperation(article);
        _applicationGraph.inject(refreshProductIdsOperation);
        refreshProductIdsOperation.postConstruct();
        refreshProductIdsOperation.setOwner(article, true);
        return refreshProductIdsOperation;
    }

    //endregion Purchase

    public OperationList createArticleSharedResourcesDownloadOperationList(Article article, CollectionElement collectionElement,
                                                                            FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch){
        // Unlike the download-and-parse list, this list is not given the factory; the progress
        // listener and prefetch flag are forwarded unchanged.
        ArticleSharedResourcesDownloadOperationList downloadOperationList =
                new ArticleSharedResourcesDownloadOperationList(article, collectionElement, progressListener, isPrefetch);
        _applicationGraph.inject(downloadOperationList);
        downloadOperationList.postConstruct();
        downloadOperationList.setOwner(article);
        return downloadOperationList;
    }

    /**
     * Built with the same three direct dependencies as the XML manifest download, and may likewise
     * throw IOException to the caller.
     */
    public ManifestJsonDownloadOperation createManifestJsonDownloadOperation(Article article, Collection collection) throws IOException {
        ManifestJsonDownloadOperation manifestJsonDownloadOperation = new ManifestJsonDownloadOperation(article, collection, _downloadManager, _threadUtils, _settingsService);
        _applicationGraph.inject(manifestJsonDownloadOperation);
        manifestJsonDownloadOperation.postConstruct();
        manifestJsonDownloadOperation.setOwner(article);
        return manifestJsonDownloadOperation;
    }

    /**
     * The JSON manifest reader passed here is the same field later given to the shared-resource
     * JSON parse.
     */
    public ManifestJsonParseOperation createManifestJsonParseOperation(Article article) {
        ManifestJsonParseOperation manifestJsonParseOperation = new ManifestJsonParseOperation(article, _fileUtils, _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(manifestJsonParseOperation);
        manifestJsonParseOperation.postConstruct();
        manifestJsonParseOperation.setOwner(article);
        return manifestJsonParseOperation;
    }

    /**
     * The owner is the article, not the collection, even though both go to the constructor.
     */
    public SharedResourcesDownloadOperationBucket createSharedResourcesDownloadOperationBucket(Collection collection, Article article, FileListDownloadOperation.DownloadTaskProgressListener progressListener){
        SharedResourcesDownloadOperationBucket downloadOperationBucket =
                new SharedResourcesDownloadOperationBucket(collection, article, progressListener);
        _applicationGraph.inject(downloadOperationBucket);
        downloadOperationBucket.postConstruct();
        downloadOperationBucket.setOwner(article);
        return downloadOperationBucket;
    }

    /**
     * The owner is the article-to-shared-resource join object rather than the article or the
     * resource.
     */
    public SharedResourceDownloadOperationList createSharedResourceDownloadOperationList(Collection collection,
                                                                                          ArticleSharedResource articleSharedResource,
                                                                                          FileListDownloadOperation.DownloadTaskProgressListener progressListener){
        SharedResourceDownloadOperationList sharedResourceDownloadOperationList =
                new SharedResourceDownloadOperationList(collection, articleSharedResource, progressListener);
        _applicationGraph.inject(sharedResourceDownloadOperationList);
        sharedResourceDownloadOperationList.postConstruct();
        sharedResourceDownloadOperationList.setOwner(articleSharedResource);
        return sharedResourceDownloadOperationList;
    }

    /**
     * Besides the usual download dependencies it receives the background executor. The shared
     * resource, not the article, is the owner.
     */
    public SharedResourceJsonDownloadOperation createSharedResourceJsonDownloadOperation(Collection collection, Article article, SharedResource sharedResource) throws IOException {
        SharedResourceJsonDownloadOperation sharedResourceJsonDownloadOperation = new SharedResourceJsonDownloadOperation(collection, article, sharedResource, _downloadManager, _threadUtils, _executor, _settingsService);
        _applicationGraph.inject(sharedResourceJsonDownloadOperation);
        sharedResourceJsonDownloadOperation.postConstruct();
        sharedResourceJsonDownloadOperation.setOwner(sharedResource, true);
        return sharedResourceJsonDownloadOperation;
    }

    /**
     * Shares the file, stream and JSON manifest reader fields with the article manifest JSON
     * parse.
     */
    public SharedResourceJsonParseOperation createSharedResourceJsonParseOperation(SharedResource sharedResource) {
        SharedResourceJsonParseOperation sharedResourceJsonParseOperation = new SharedResourceJsonParseOperation(sharedResource, _fileUtils, _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(sharedResourceJsonParseOperation);
        sharedResourceJsonParseOperation.postConstruct();
        sharedResourceJsonParseOperation.setOwner(sharedResource, true);
        return sharedResourceJsonParseOperation;
    }

    /**
     * Receives the executor before the thread utilities, an order that differs from the JSON
     * download's constructor call above.
     */
    public SharedResourceDownloadOperation createSharedResourceDownloadOperation(SharedResource sharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        SharedResourceDownloadOperation sharedResourceDownloadOperation =
                new SharedResourceDownloadOperation(sharedResource, progressListener, _downloadManager, _executor, _threadUtils, _settingsService);
        _applicationGraph.inject(sharedResourceDownloadOperation);
        sharedResourceDownloadOperation.postConstruct();
        sharedResourceDownloadOperation.setOwner(sharedResource, true);
        return sharedResourceDownloadOperation;
    }

    /**
     * Constructed from the article alone; everything else comes from graph injection.
     */
    public SetArticleSharedResourcesOperation createSetArticleSharedResourcesOperation(Article article) {
        SetArticleSharedResourcesOperation setArticleSharedResourcesOperation = new SetArticleSharedResourcesOperation(article);
        _applicationGraph.inject(setArticleSharedResourcesOperation);
        setArticleSharedResourcesOperation.postConstruct();
        setArticleSharedResourcesOperation.setOwner(article, true);
        return setArticleSharedResourcesOperation;
    }

    //region Pin

    public PinCollectionBrowsePageOperation createPinCollectionBrowsePageOperation(FilteredCollection collection,
                                                                                   FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // This is the only operation handed DeviceUtils directly. Any IOException while building
        // propagates to the caller.
        PinCollectionBrowsePageOperation pinCollectionBrowsePageOperation = new PinCollectionBrowsePageOperation(collection, progressListener, _downloadManager, _executor, _threadUtils, _settingsService, _deviceUtils);
        _applicationGraph.inject(pinCollectionBrowsePageOperation);
        pinCollectionBrowsePageOperation.postConstruct();
        pinCollectionBrowsePageOperation.setOwner(collection, true);
        return pinCollectionBrowsePageOperation;
    }

    /**
     * The collection is the owner, set through the one-argument setOwner, while the element is
     * only passed to the constructor.
     */
    public PinCollectionOperationList createPinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection){
        PinCollectionOperationList pinCollectionOperationList = new PinCollectionOperationList(collectionElement, collection);
        _applicationGraph.inject(pinCollectionOperationList);
        pinCollectionOperationList.postConstruct();
        pinCollectionOperationList.setOwner(collection);
        return pinCollectionOperationList;
    }

    /**
     * The pin-state operations below each take only the filtered collection and own it with the
     * two-argument setOwner.
     */
    public SetPinInProgressOperation createSetCollectionPinInProgressOperation(FilteredCollection collection) {
        SetPinInProgressOperation setPinInProgressOperation = new SetPinInProgressOperation(collection);
        _applicationGraph.inject(setPinInProgressOperation);
        setPinInProgressOperation.postConstruct();
        setPinInProgressOperation.setOwner(collection, true);
        return setPinInProgressOperation;
    }

    public SetPinnedOperation createSetCollectionPinnedOperation(FilteredCollection collection) {
        SetPinnedOperation setPinnedOperation = new SetPinnedOperation(collection);
        _applicationGraph.inject(setPinnedOperation);
        setPinnedOperation.postConstruct();
        setPinnedOperation.setOwner(collection, true);
        return setPinnedOperation;
    }

    public SetPinnedWithErrorOperation createSetCollectionPinnedWithErrorOperation(FilteredCollection collection) {
        SetPinnedWithErrorOperation setPinnedWithErrorOperation = new SetPinnedWithErrorOperation(collection);
        _applicationGraph.inject(setPinnedWithErrorOperation);
        setPinnedWithErrorOperation.postConstruct();
        setPinnedWithErrorOperation.setOwner(collection, true);
        return setPinnedWithErrorOperation;
    }

    public ClearPinFlagsOperation createClearPinFlagsOperation(FilteredCollection collection) {
        ClearPinFlagsOperation clearPinFlagsOperation = new ClearPinFlagsOperation(collection);
        _applicationGraph.inject(clearPinFlagsOperation);
        clearPinFlagsOperation.postConstruct();
        clearPinFlagsOperation.setOwner(collection, true);
        return clearPinFlagsOperation;
    }

    /**
     * This is the only operation given the signal factory directly; the collection element goes
     * only to the constructor.
     */
    public PinCollectionArticlesOperation createPinCollectionArticlesOperation(CollectionElement collectionElement, FilteredCollection collection) {
        PinCollectionArticlesOperation pinCollectionArticlesOperation = new PinCollectionArticlesOperation(collectionElement, collection, _signalFactory);
        _applicationGraph.inject(pinCollectionArticlesOperation);
        pinCollectionArticlesOperation.postConstruct();
        pinCollectionArticlesOperation.setOwner(collection, true);
        return pinCollectionArticlesOperation;
    }

    public PinCollectionPagedChunksOperation createPinCollectionPagedChunksOperation(FilteredCollection collection) {
        PinCollectionPagedChunksOperation pinCollectionPagedChunksOperation = new PinCollectionPagedChunksOperation(collection);
        _applicationGraph.inject(pinCollectionPagedChunksOperation);
        pinCollectionPagedChunksOperation.postConstruct();
        pinCollectionPagedChunksOperation.setOwner(collection, true);
        return pinCollectionPagedChunksOperation;
    }

    public UnpinCollectionOperation createUnpinCollectionOperation(FilteredCollection collection) {
        UnpinCollectionOperation unpinCollectionOperation = new UnpinCollectionOperation(collection);
        _applicationGraph.inject(unpinCollectionOperation);
        unpinCollectionOperation.postConstruct();
        unpinCollectionOperation.setOwner(collection, true);
        return unpinCollectionOperation;
    }

    /**
     * Declared to return OperationBucket; the collection is the owner through the one-argument
     * setOwner.
     */
    public OperationBucket createCollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection) {
        CollectionElementsDownloadOperationBucket collectionElementsDownloadOperationBucket = new CollectionElementsDownloadOperationBucket(collectionElement, collection);
        _applicationGraph.inject(collectionElementsDownloadOperationBucket);
        collectionElementsDownloadOperationBucket.postConstruct();
        collectionElementsDownloadOperationBucket.setOwner(collection);
        return collectionElementsDownloadOperationBucket;
    }

    /**
     * The card must be non-null, because its content element becomes the owner. The factory also
     * passes itself to the list.
     */
    public OperationList createPrefetchCardOperationsList(Card card){
        PrefetchCardOperationList prefetchCardOperationList = new PrefetchCardOperationList(card, this);
        _applicationGraph.inject(prefetchCardOperationList);
        prefetchCardOperationList.postConstruct();
        prefetchCardOperationList.setOwner(card.getContentElement());
        return prefetchCardOperationList;
    }

    //endregion Pin

    // Only injected; no postConstruct or owner is set for this operation
    public DownloadAndParseArticlesJsonOperation createDownloadAndParseArticlesJsonOperation() {
        DownloadAndParseArticlesJsonOperation downloadAndParseArticlesJsonOperation = new DownloadAndParseArticlesJsonOperation();
        _applicationGraph.inject(downloadAndParseArticlesJsonOperation);
        return downloadAndParseArticlesJsonOperation;
    }

}
