/*
 * Creates the controllers, contexts and managers used by the collection view, handing each one the
 * shared services it needs from this factory's injected fields. Callers supply per-view data such
 * as the collection element, its distance from the in-view position and the parent context, and
 * the factory adds the services. Two methods pick a concrete class from the content: entity
 * controllers by whether the element holds an article or a collection, and article content
 * controllers by HTML, then fit-to-screen, then a width-fit fallback. The fields are filled only
 * after the constructor returns, so methods called before injection completes would hand nulls to
 * the objects they build.
 */
package au.com.zaldanor.radps.collectionview.controller;

import android.support.v7.app.AppCompatActivity;

import au.com.zaldanor.radps.analytics.ArticleEvents;
import au.com.zaldanor.radps.analytics.BannerEvents;
import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.analytics.SearchEvents;
import au.com.zaldanor.radps.analytics.metrics.ReferralMetrics;
import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.collectionview.CollectionActivity;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.collectionview.CollectionFragment;
import au.com.zaldanor.radps.collectionview.paywall.MeteringDwellManager;
import au.com.zaldanor.radps.collectionview.pinning.PinManager;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.content.overlays.binding.OverlayBindingActionService;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.Publication;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.article.ApplicationDownloadManager;
import au.com.zaldanor.radps.operation.article.CollectionDownloadManager;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.PreferencesService;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;
import au.com.zaldanor.radps.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * <p>
 * Factory for view-related components (e.g. controllers, contexts).
 * </p>
 */
@Singleton 
public class ViewControllerFactory {
    
    // #################################################################
    // ### Constructors ################################################
    // #################################################################
    
    @Inject public ViewControllerFactory() { }
    
    
    // #################################################################
    // ### Methods #####################################################
    // #################################################################
    
    public AbstractEntityViewController createEntityViewController(CollectionContext parentContext, CollectionElement collectionElement, int distanceFromInView, int windowIndex, boolean gainInViewOnInit, boolean preventNewDownloads) {
        // Set exactly once by one of the two type branches; the remaining branch throws, so the
        // method never returns null.
        AbstractEntityViewController controller;
        
        // The wrapped content, not the collection element itself, decides which controller is
        // built.
        ContentElement<?> contentElement = collectionElement.getContentElement();
        
        // An article gets the article controller, the only one of the two that receives
        // gainInViewOnInit. A collection gets the browse controller, which takes a much wider set
        // of services. Both receive windowIndex and preventNewDownloads.
        if (contentElement instanceof Article) {
            controller = new ArticleViewController(parentContext, collectionElement, (Article)contentElement, distanceFromInView, windowIndex, gainInViewOnInit, preventNewDownloads, _viewFactory, _executor, _threadUtils, _deviceUtils, _signalFactory, _articleViewUtils);
        }
        else if (contentElement instanceof Collection) {
            controller = new BrowseViewController(
                parentContext, 
                collectionElement, 
                distanceFromInView, 
                windowIndex, 
                preventNewDownloads, 
                _threadUtils, 
                _executor, 
                _settingsService, 
                _deviceUtils, 
                _viewFactory, 
                _networkUtils, 
                _collectionEvents, 
                _articleEvents, 
                _bannerEvents, 
                _signalFactory, 
                _operationFactory, 
                _purgeManager, 
                _authenticationModel, 
                _searchEvents,
                _pinManager);
        }
        else {
            // Any other content type is rejected here. A null content element also fails both
            // instanceof checks, and the getClass call in the message then throws
            // NullPointerException instead.
            throw new IllegalArgumentException("Unhandled collection element type: " + contentElement.getClass().getSimpleName());
        }
        
        return controller;
    }
    
    public AbstractArticleContentViewController createArticleContentViewController(
        CollectionContext collectionContext, 
        CollectionElement collectionElement,
        int distanceFromInView,
        boolean gainInViewOnInit) {
        
        // The cast assumes the element holds an article and throws ClassCastException otherwise,
        // so this method is only for article elements.
        Article article = (Article)collectionElement.getContentElement();
        
        AbstractArticleContentViewController controller;
        
        // The order of checks matters. The HTML test comes first, so an HTML article that is also
        // marked fit-to-screen still gets the HTML controller. Only articles that fail both tests
        // fall through to the width-fit controller.
        if (_articleViewUtils.isHtmlArticle(article)) {
            controller = new HtmlArticleContentViewController(collectionContext, collectionElement, distanceFromInView, _signalFactory, _collectionEvents, _articleEvents);
        }
        else if (article.isFitToScreen()) {
            // gainInViewOnInit reaches only this controller; the HTML and width-fit controllers
            // are built without it, so the argument is dropped for those articles.
            controller = new FixedLayoutArticleContentViewController(collectionContext, collectionElement, distanceFromInView, gainInViewOnInit, _signalFactory, _collectionEvents, _articleEvents);
        }
        else {
        	controller = new PdfFitWidthArticleContentViewController(collectionContext, collectionElement, distanceFromInView, _signalFactory, _collectionEvents, _articleEvents);
        }
        
        return controller;
    }
	
	public CollectionViewController createCollectionViewController(CollectionActivity activity, HudViewController hudViewController, CollectionFragment fragment, LoadAt loadAt) {
		// Built only from caller-supplied arguments; none of the injected services are passed.
		return new CollectionViewController(activity, hudViewController, fragment, loadAt);
	}
    
    public HudViewController createHudViewController(AppCompatActivity activity) {
        // The referral metrics, entitlement and preferences services are passed only to this
        // controller, not to any other object this factory builds.
        return new HudViewController(activity, _threadUtils, _referralMetrics, _executor, _networkUtils, _entitlementService, _authenticationModel, _viewFactory, _preferencesService, _deviceUtils, _searchEvents);
    }
    
    public CollectionContext createCollectionContext(
                                                     CollectionActivity activity,
                                                     HudViewController hudViewController,
	                                                 CollectionElement collectionElement, 
	                                                 UnversionedReference<Publication> currentPublicationReference,
	                                                 CollectionElement contentListing,
                                                     CollectionFragment fragment,
                                                     ApplicationDownloadManager applicationDownloadManager,
                                                     boolean isExecutingOpenTo) {
        // The factory passes itself into the context along with the caller's arguments, so code
        // holding the context can reach this same singleton to build further controllers.
        return new CollectionContext(activity, hudViewController, collectionElement, currentPublicationReference, contentListing, fragment, applicationDownloadManager, this, isExecutingOpenTo);
    }
    
    public OverlayBindingActionService createOverlayBindingActionService(CollectionFragment fragment) {
        // One overlay binding service per fragment, built with the factory's background executor.
        return new OverlayBindingActionService(_executor, fragment);
    }
    
    public CollectionDownloadManager createCollectionDownloadManager(CollectionElement rootCollectionElement, CollectionScrollPositionManager scrollPositionManager) {
        // The second argument is always true when built through this method; callers cannot choose
        // it.
        return new CollectionDownloadManager(rootCollectionElement, true, scrollPositionManager, _signalFactory);
    }
    
    public MeteringDwellManager createMeteringDwellManager(CollectionContext collectionContext, CollectionScrollPositionManager scrollPositionManager) {
        return new MeteringDwellManager(collectionContext, scrollPositionManager);
    }
    
    public CollectionScrollPositionManager createCollectionScrollPositionManager(CollectionElement collectionElement, Collection collection, CollectionScrollPositionManager.ScrollPositionManagerMode mode, boolean isExecutingOpenTo) {
        // Callers also pass the scroll position manager into the download and metering managers,
        // so one instance can be shared by all three for a given collection.
        return new CollectionScrollPositionManager(collectionElement, collection, mode, _signalFactory, isExecutingOpenTo);
    }

    // #################################################################
    // ### Fields ######################################################
    // #################################################################
    
    @Inject
    ArticleViewUtils _articleViewUtils;
    
    /**
     * These fields are package-private rather than private so the injection adapter in the same
     * package can assign them directly. Each one stays null until injection runs.
     */
    @Inject
    ViewFactory _viewFactory;
    
    @Inject
    BackgroundExecutor _executor;
    
    @Inject
    SignalFactory _signalFactory;
    
    @Inject
    ThreadUtils _threadUtils;
    
    @Inject
    DeviceUtils _deviceUtils;
    
    @Inject
    SettingsService _settingsService;
    
    @Inject
    NetworkUtils _networkUtils;
    
    @Inject
    CollectionEvents _collectionEvents;
    
    @Inject
    ArticleEvents _articleEvents;
    
    @Inject
    BannerEvents _bannerEvents;
    
    @Inject
    ReferralMetrics _referralMetrics;
    
    @Inject
    EntitlementService _entitlementService;
    
    @Inject
    AuthenticationModel _authenticationModel;
    
    @Inject
    OperationFactory _operationFactory;
    
    @Inject
    PreferencesService _preferencesService;
    
    @Inject
    PurgeManager _purgeManager;
    
    @Inject
    SearchEvents _searchEvents;
    
    /**
     * Of the objects built here, only the browse controller receives the pin manager.
     */
    @Inject
    PinManager _pinManager;
}
