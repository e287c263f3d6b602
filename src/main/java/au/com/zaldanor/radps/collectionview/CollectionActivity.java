/*
 * Starts the collection screen. onCreate takes its factories from the application graph, sets the
 * content view, makes the collection fragment and the HUD controller, then builds the collection
 * view controller on top of them for the LoadAt the intent asks for. The collection view
 * controller gets the first chance at the back button, and onResume shows the usage-tracking
 * prompt whenever the tracker still needs the user's choice.
 */
package au.com.zaldanor.radps.collectionview;

import android.os.Bundle;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.analytics.AnalyticsTracker;
import au.com.zaldanor.radps.collectionview.controller.CollectionViewController;
import au.com.zaldanor.radps.collectionview.controller.HudViewController;
import au.com.zaldanor.radps.collectionview.controller.LoadAt;
import au.com.zaldanor.radps.collectionview.controller.ViewControllerFactory;
import au.com.zaldanor.radps.utils.DpsActivity;
import au.com.zaldanor.radps.utils.factories.ViewFactory;

import dagger.ObjectGraph;

/**
 * The launcher activity: the collection screen. It opens the publication's top-level content, or the LoadAt
 * that its intent carries under {@link #EXTRA_LOAD_AT}.
 */
public class CollectionActivity extends DpsActivity
{
	public static final String EXTRA_LOAD_AT = "loadAt";
	private static final String FRAGMENT_TAG = "collection";

	private CollectionViewController _collectionViewController;
	private HudViewController _hudViewController;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		ViewFactory viewFactory = graph.get(ViewFactory.class);
		ViewControllerFactory controllerFactory = graph.get(ViewControllerFactory.class);
		setContentView(viewFactory.createCollectionViewContainer(this));

		// Made before the controllers because the collection view controller is given this
		// fragment; the tag and saved state go with it.
		CollectionFragment fragment = viewFactory.createCollectionFragment(this, savedInstanceState, FRAGMENT_TAG);
		_hudViewController = controllerFactory.createHudViewController(this);
		// A missing extra falls back to the top-level content; the (Integer) cast on null picks
		// which LoadAt constructor is called.
		LoadAt loadAt = (LoadAt) getIntent().getSerializableExtra(EXTRA_LOAD_AT);
		if (loadAt == null)
			loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, (Integer) null);
		_collectionViewController = controllerFactory.createCollectionViewController(this, _hudViewController, fragment, loadAt);

		// The saved state is non-null only when the activity is being re-created, for example
		// after a rotation, so the launch is counted once per fresh start.
		if (savedInstanceState == null)
			graph.get(AnalyticsTracker.class).trackApplicationLaunched(this);
	}

	/**
	 * Asks for the usage-tracking choice once this is the current activity, which the prompt is built on.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		AnalyticsTracker tracker = MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class);
		if (tracker.isOptInDialogRequired())
			tracker.showEnableUsageTrackerPrompt(this);
	}

	public CollectionViewController getCollectionViewController()
	{
		return _collectionViewController;
	}

	@Override
	public void onBackPressed()
	{
		// The controller returns true when it handled back itself, such as by leaving a nested
		// collection; only otherwise does the activity do its default back handling.
		if (!_collectionViewController.onBackPressed())
			super.onBackPressed();
	}
}
