/*
 * Builds the collection screen's views and its fragment, mostly by inflating XML layouts, and
 * hands services to the views that need them. Most methods get a LayoutInflater from the given
 * context and inflate one layout. The splash, paywall and pin views also get a postConstruct()
 * call, and the paywall and pin views receive injected services through it.
 * createCollectionViewContainer() sets margins for the status bar and navigation bar.
 * createCollectionFragment() either restores a saved CollectionFragment or adds a new one.
 */
package au.com.zaldanor.radps.utils.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.browseview.view.UpdatePill;
import au.com.zaldanor.radps.collectionview.CollectionFragment;
import au.com.zaldanor.radps.collectionview.paywall.PaywallView;
import au.com.zaldanor.radps.collectionview.pinning.PinManager;
import au.com.zaldanor.radps.collectionview.pinning.PinView;
import au.com.zaldanor.radps.collectionview.view.ArticleView;
import au.com.zaldanor.radps.collectionview.view.CollectionDrawerLayout;
import au.com.zaldanor.radps.collectionview.view.CollectionView;
import au.com.zaldanor.radps.collectionview.view.EntityView;
import au.com.zaldanor.radps.collectionview.view.SplashScreenView;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.content.ScrollView2D;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.enums.Orientation;
import au.com.zaldanor.radps.purchasing.PurchasingService;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {

    /**
     * Only createPaywallView, createPinView and createCollectionViewContainer read these injected
     * services. Those methods rely on injection having finished before they are called.
     */
    @Inject
    EntitlementService _entitlementService;

    @Inject
    AuthenticationModel _authModel;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    SettingsService _settingsService;

    @Inject
    PinManager _pinManager;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    PurchasingService _purchasingService;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    public ViewFactory() {

    }

    /**
     * Inflating with a null root returns a detached view and ignores the layout's own root layout
     * params, so the caller must add it to a hierarchy. The cast fails if the layout's root is not
     * a ScrollView2D.
     */
    public ScrollView2D createScrollView(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        return (ScrollView2D) inflater.inflate(R.layout.collection_view_scroll, null);
    }

    /**
     * Passing container as the root attaches the inflated overlay views directly into container,
     * which is why nothing is returned.
     */
    public void inflateVideoOverlayView(Context context, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.collection_view_video_overlay, container);
    }

    /**
     * Works the same way as the overlay: the controls layout is inflated straight into container.
     */
    public void inflateVideoControls(Context context, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.collection_view_player_controls, container);
    }
    
    /**
     * The view comes back detached, as in createScrollView. The cast requires the fullscreen
     * layout's root to be a ViewGroup.
     */
    public ViewGroup createFullscreenVideoView(Activity context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        return (ViewGroup) inflater.inflate(R.layout.collection_view_fullscreen, null);
    }

    public ArticleView createArticleView(Activity context) {
        return new ArticleView(context);
    }

    /**
     * Returns an EntityView from the large browse layout, detached because the root is null.
     */
    public EntityView createBrowseView(Activity context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        return (EntityView) inflater.inflate(R.layout.collection_view_browse_large, null);
    }

    /**
     * container is used only to build layout params, since attachToRoot is false, so the caller
     * must still add the view. postConstruct() runs before the view is returned.
     */
    public SplashScreenView createSplashScreenView(Activity context, ViewGroup container)
    {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		SplashScreenView splashScreenView = (SplashScreenView) inflater.inflate(R.layout.splash_screen_view, container, false);
		splashScreenView.postConstruct();
		return splashScreenView;
    }

    /**
     * Inflated like the splash view. postConstruct() then receives the collection, the paywall
     * element and seven of the injected services, so this factory must already be injected or
     * those services are null.
     */
    public PaywallView createPaywallView(Activity context, ViewGroup container, Collection collection, ContentElement paywallObject)
    {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	PaywallView paywallView = (PaywallView) inflater.inflate(R.layout.collection_view_paywall, container, false);
    	paywallView.postConstruct(collection, paywallObject, _entitlementService, _authModel, _threadUtils, _executor, _settingsService, _purchasingService, _deviceUtils);
    	return paywallView;
    }

    /**
     * Detached from container like the splash view, but with no postConstruct step.
     */
    public UpdatePill createUpdatePill(Activity context, ViewGroup container)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        return (UpdatePill) inflater.inflate(R.layout.update_pill, container, false);
    }

    /**
     * The pin manager, thread helper and collection events reach the view through postConstruct()
     * rather than through injection of the view itself.
     */
    public PinView createPinView(Activity context, ViewGroup container)
    {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	PinView pinView = (PinView) inflater.inflate(R.layout.collection_view_pinbutton, container, false);
    	pinView.postConstruct(_pinManager, _threadUtils, _collectionEvents);
    	return pinView;
    }

    /**
     * Detached with a null root; the cast requires the coordinator layout's root to be a
     * CollectionView.
     */
    public CollectionView createCollectionFragmentLayout(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        return (CollectionView) inflater.inflate(R.layout.collection_view_coordinator, null);
    }

    /**
     * The casts assume the menu's parent is a DrawerLayout, the toolbar's is an AppBarLayout and
     * the app bar's is a FrameLayout. A missing id makes findViewById return null and the next
     * line throw. The margins are changed on the existing params objects before the first layout
     * pass, so no setLayoutParams call follows.
     */
    public CollectionDrawerLayout createCollectionViewContainer(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        CollectionDrawerLayout overlayLayout = (CollectionDrawerLayout) inflater.inflate(R.layout.collection_overlay_layout, null);

        // The menu and the toolbar both get the status bar height as their top margin; for
        // example, 72 px gives each a 72 px top margin.
        int statusBarHeight = _deviceUtils.getStatusBarHeight();

        View menu = overlayLayout.findViewById(R.id.menu);
        DrawerLayout.LayoutParams menuLayoutParams = (DrawerLayout.LayoutParams) menu.getLayoutParams();
        menuLayoutParams.topMargin = statusBarHeight;

        View toolbar = overlayLayout.findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarLayoutParams.topMargin = statusBarHeight;

        // On a phone in landscape, the navigation bar inset becomes a right margin on the app bar,
        // using the bar's width. In portrait, and always on tablets, it becomes the menu's bottom
        // margin, using the bar's height.
        if (Orientation.LANDSCAPE == _deviceUtils.getCurrentOrientation() && !MainApplication.isTablet()) {
            View appbarLayout = overlayLayout.findViewById(R.id.appbarLayout);
            FrameLayout.LayoutParams appBarLayoutParams = (FrameLayout.LayoutParams) appbarLayout.getLayoutParams();

            // When TalkBack is enabled, the margin is set explicitly to 0 instead of using the
            // navigation bar size.
            if (_deviceUtils.isTalkbackEnabled()) {
                appBarLayoutParams.rightMargin = 0;
            } else {
                appBarLayoutParams.rightMargin = _deviceUtils.getSoftNavigationBarWidth();
            }
        } else {
            // The same TalkBack rule applies to the bottom margin: 0 when TalkBack is on,
            // otherwise the navigation bar height, for example 96 px.
            if (_deviceUtils.isTalkbackEnabled()) {
                menuLayoutParams.bottomMargin = 0;
            } else {
                menuLayoutParams.bottomMargin = _deviceUtils.getSoftNavigationBarHeight();
            }
        }
        return overlayLayout;
    }

    /**
     * Returns a fragment that is never null. tag is both the bundle key used to look the fragment
     * up and the fragment's transaction tag.
     */
    public CollectionFragment createCollectionFragment(FragmentActivity activity, Bundle savedInstanceState, final String tag) {

        CollectionFragment fragment = null;

        // to manage collection fragment persistence upon screen rotation
        if (savedInstanceState == null) {
            fragment = this.addFragment(activity, tag);
        } else {

            final FragmentManager fragmentManager = activity.getSupportFragmentManager();

            // getFragment returns null when the bundle holds no fragment entry under tag.
            fragment = (CollectionFragment) fragmentManager.getFragment(savedInstanceState, tag);

            // A saved state without this entry would leave the container empty, so a new fragment
            // is added just as on a first launch.
            if (fragment == null) {
                fragment = this.addFragment(activity, tag);
            }
        }

        return fragment;
    }

    /**
     * add collection fragment to given activity
     *
     * @return collection fragment added to activity
     */
    private CollectionFragment addFragment(FragmentActivity activity, final String tag) {

        // commit() throws IllegalStateException once the activity has saved its state, so this
        // must run before that point, for example in onCreate.
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        final CollectionFragment fragment = new CollectionFragment();

        // R.id.collection_container must exist in the activity's layout when the transaction
        // executes.
        fragmentTransaction.add(R.id.collection_container, fragment, tag);
        // commit() only schedules the transaction, so the returned fragment is not yet attached
        // when the caller receives it.
        fragmentTransaction.commit();

        return fragment;
    }

}
