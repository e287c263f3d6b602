/*
 * Turns article-list gestures, previews and shares into analytics calls. Each public method checks
 * that the element holds an Article, builds the metric maps (ad or article data, content,
 * collection state, referral, and search or metered data), merges them and hands them to
 * AnalyticsTracker as an action, or as a state for views. The injected ReferralMetrics is shared
 * state: scroll and click set it before tracking, and every later event here reads whatever
 * gesture was recorded last.
 */
package au.com.zaldanor.radps.analytics;

import au.com.zaldanor.radps.analytics.metrics.AdMetrics;
import au.com.zaldanor.radps.analytics.metrics.AppMetrics;
import au.com.zaldanor.radps.analytics.metrics.ArticleMetrics;
import au.com.zaldanor.radps.analytics.metrics.ContentMetrics;
import au.com.zaldanor.radps.analytics.metrics.MeteredMetrics;
import au.com.zaldanor.radps.analytics.metrics.ReferralMetrics;
import au.com.zaldanor.radps.analytics.metrics.SearchMetrics;
import au.com.zaldanor.radps.analytics.metrics.ShareMetrics;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.joins.CollectionElement;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticleEvents
{
    @Inject
    ReferralMetrics _referralMetrics;
    @Inject
    AnalyticsTracker _tracker;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject 
    SettingsService _settingsService;
    @Inject
    SearchEvents _searchEvents;
    
    @Inject
    public ArticleEvents()
    {
        
    }
    
    /**
     * Handles Scroll on Article List/Header
     * @param element
     */
    public void trackScroll(CollectionElement element) 
    {
        // Referral is set before the event is built, so the referral map sent with this scroll
        // already describes this scroll.
        _referralMetrics.setMetrics(element, ReferralMetrics.GestureType.SCROLL);
        trackArticleEvent("ArticleScroll", element, false);
    }
    
    /**
     * handles Click on Article List.
     * @param element Selected Element
     * @param gestureElement List Article on which click happened on.
     */
    public void trackClick(CollectionElement element, CollectionElement gestureElement) 
    {
        // The referral comes from the list item that was touched, while the tracked article is the
        // selected element; the two may differ.
        _referralMetrics.setMetrics(gestureElement, ReferralMetrics.GestureType.CLICK);
        trackArticleEvent("ArticleClick", element, false);
    }
    
    /**
     * Tracks state when article is flipped to
     * @param element
     */
    public void trackView(CollectionElement element) 
    {
        // Only views are sent as a state; scroll, click and impression go out as actions.
        trackArticleEvent("ArticleView", element, true);
    }
    
    /**
     * Sends a single ArticlePreview action carrying dwell time and consumed amount as metered
     * data. Anything that is not an Article, null included, is only logged.
     */
    public void trackPreview(ContentElement contentElement, double duration, int consumed)
    {
        if(contentElement != null && contentElement instanceof Article) 
        {
            // set Content Data
            ContentMetrics contentData = new ContentMetrics();
            contentData.setMetrics(contentElement);
            MeteredMetrics meterdData = new MeteredMetrics();
            meterdData.setConsumed(consumed);
            meterdData.setDwellTime(duration);
            
            String eventName = "ArticlePreview";
            
            // Ads are described with AdMetrics and other articles with ArticleMetrics; the other
            // four maps are the same in both branches.
            if(contentElement.isAd()) 
            {
                AdMetrics adData = new AdMetrics();
                adData.setMetrics(contentElement);
                _tracker.trackAction(eventName, adData.getMapForObject(),
                        contentData.getMapForObject(), _collectionEvents.getStateData(),
                        _referralMetrics.getMapForObject(), meterdData.getMapForObject());
            }
            else 
            {
                ArticleMetrics articleData = new ArticleMetrics();
                articleData.setMetrics(contentElement);
                
                _tracker.trackAction(eventName, articleData.getMapForObject(),
                        contentData.getMapForObject(), _collectionEvents.getStateData(),
                        _referralMetrics.getMapForObject(), meterdData.getMapForObject());
            }
        }
        else 
        {            
            DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
        }
    }
    
    /**
     * Tracking Social Share on elements
     * @param element
     */
    public void trackSocialShare(CollectionElement element, String shareType)
    {
        // A null element gives a null content element, and instanceof is false for null, so the
        // share is dropped without logging.
        ContentElement contentElement = (element != null) ? element.getContentElement() : null;
        if (contentElement instanceof Article)
        {
            ShareMetrics shareEvent = new ShareMetrics();
            shareEvent.setMetrics(shareType);
            ArticleMetrics articleData = new ArticleMetrics();
            articleData.setMetrics(contentElement);
            // Shares send app data with the project id and referral, but no collection state data,
            // unlike the other events here.
            AppMetrics appMetrics = new AppMetrics(_settingsService.getProjectId());
            
            _tracker.trackAction("SocialShare", shareEvent.getMapForObject(), articleData.getMapForObject(),
                    _referralMetrics.getMapForObject(), appMetrics.getMapForObject());
        }
    }
    
    /**
     * Track Impressions on Article List
     * @param collectionElement
     */
    public void trackImpression(CollectionElement collectionElement)
    {
        trackArticleEvent("ArticleImpression", collectionElement, false);
    }
    
    /**
     * Track Common data on ArticleList View, Scroll, Click and Impression.
     * @param eventName
     * @param collectionElement
     */
    private void trackArticleEvent(final String eventName, final CollectionElement collectionElement, final boolean isViewEvent) 
    {
        // A null element or a non-Article content element falls through to the log at the end, and
        // nothing is sent.
        ContentElement contentElement = (collectionElement != null) ? collectionElement.getContentElement() : null;
        if (contentElement instanceof Article)
        {
            // set content related data
            ContentMetrics contentData = new ContentMetrics();
            contentData.setMetrics(collectionElement);

            //set Search related data
            SearchMetrics searchData = new SearchMetrics();
            // The search term is taken from SearchEvents whether or not the collection is a
            // search; it is only sent for search collections.
            searchData.setData("term", _searchEvents.getSearchTerm());
            // 1 based search position.
            searchData.setSearchPosition(collectionElement.getIndex()+1);

            // Both are assigned in every branch below, so they are set by the time tracking runs.
            String pageName;
            Map<String, Object> contextData;
            if(contentElement.isAd()) 
            {
                AdMetrics adData = new AdMetrics();
                adData.setMetrics(contentElement);
                pageName = adData.getPageName();
                // For a search collection the cached content element is reset and the collection's
                // search metrics are updated before the maps are combined, and search data is
                // added as the last map.
                if(collectionElement.getCollection().isSearch())
                {
                    _searchEvents.resetCachedContentElement();
                    _collectionEvents.updateSearchMetrics(searchData.getSearchTerm());
                    // combineMetrics copies the maps in argument order into one map, so where two
                    // maps share a key the later one wins; here search data would override
                    // referral, which overrides state data.
                    contextData = AnalyticsTracker.combineMetrics(adData.getMapForObject(), contentData.getMapForObject(),
                            _collectionEvents.getStateData(), _referralMetrics.getMapForObject(), searchData.getMapForObject());
                }
                else
                {
                    contextData = AnalyticsTracker.combineMetrics(adData.getMapForObject(),
                            contentData.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
                }
            }
            else 
            {
                ArticleMetrics artcileData = new ArticleMetrics();
                artcileData.setMetrics(contentElement);
                pageName = artcileData.getPageName();
                // Same search rule as the ad branch, with article data in place of ad data.
                if(collectionElement.getCollection().isSearch())
                {
                    _searchEvents.resetCachedContentElement();
                    _collectionEvents.updateSearchMetrics(searchData.getSearchTerm());
                    contextData = AnalyticsTracker.combineMetrics(artcileData.getMapForObject(), 
                            contentData.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject(),
                            searchData.getMapForObject());
                }
                else
                {
                    // A plain article outside search sends its referral but no search data.
                    contextData = AnalyticsTracker.combineMetrics(artcileData.getMapForObject(),
                            contentData.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
                }
            }
           
            // For views the page name goes to trackState as the additional state name, and
            // trackState then sets dps.state and dps.event to the event name, overriding any such
            // keys in the merged data.
            if(isViewEvent) 
            {
                _tracker.trackState(eventName, pageName, contextData);
            }
            else 
            {
                _tracker.trackAction(eventName, contextData);
            }
        }
        else 
        {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
        }
    }
    
}
