/*
 * Wires the toolbar, the drawer toggle and the drawer list of the collection screen. The
 * constructor finds the views by id, attaches the toggle, inflates the hud menu, hooks up the menu
 * and search listeners, subscribes to authentication changes, and sets the initial sign-in and
 * sign-out items. Drawer picks and search submits are passed to the activity's
 * CollectionViewController through a cast, so the activity must be a CollectionActivity.
 * Authentication changes are applied to the menu on the UI thread.
 */
package au.com.zaldanor.radps.collectionview.controller;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.auth.AuthenticationHandler;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.signal.PropertyChange;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.analytics.SearchEvents;
import au.com.zaldanor.radps.analytics.metrics.ReferralMetrics;
import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.collectionview.CollectionActivity;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.PreferencesService;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;
import au.com.zaldanor.radps.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import dagger.ObjectGraph;

/**
 * The heads-up display over the collection screen: the toolbar with the open collection's title and the
 * search, sign-in and sign-out, and the drawer menu of the top-level collection's sub-collections.
 */
public class HudViewController
{
	private final AppCompatActivity _activity;
	private final SearchEvents _searchEvents;
	private final Toolbar _toolbar;
	private final DrawerLayout _drawerLayout;
	private final ListView _menu;
	private final AuthenticationModel _authenticationModel;

	public HudViewController(AppCompatActivity activity, ThreadUtils threadUtils, ReferralMetrics referralMetrics, BackgroundExecutor executor,
			NetworkUtils networkUtils, EntitlementService entitlementService, AuthenticationModel authenticationModel, ViewFactory viewFactory,
			PreferencesService preferencesService, DeviceUtils deviceUtils, SearchEvents searchEvents)
	{
		_activity = activity;
		_searchEvents = searchEvents;
		_authenticationModel = authenticationModel;
		_toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		_drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
		_menu = (ListView) activity.findViewById(R.id.menu);
		// The toggle listens to the drawer for open and close; syncState then matches its icon to
		// the drawer's current state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, _drawerLayout, _toolbar, R.string.drawer_open, R.string.drawer_close);
		_drawerLayout.addDrawerListener(toggle);
		toggle.syncState();
		_toolbar.inflateMenu(R.menu.hud);
		_toolbar.setOnMenuItemClickListener(_menuItemClickListener);
		// The search view is the action view of the hudSearch item, so the menu must be inflated
		// before this lookup.
		SearchView searchView = (SearchView) _toolbar.getMenu().findItem(R.id.hudSearch).getActionView();
		searchView.setOnQueryTextListener(_queryTextListener);
		authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
		// Sets the items for the current state, since the handler runs only on later changes.
		updateAuthenticationState();
	}

	/**
	 * The sign-in item while signed out, the sign-out item while signed in.
	 */
	private void updateAuthenticationState()
	{
		// Both items read the same isSignedIn value, so exactly one of them is visible.
		_toolbar.getMenu().findItem(R.id.hudSignIn).setVisible(!_authenticationModel.isSignedIn());
		_toolbar.getMenu().findItem(R.id.hudSignOut).setVisible(_authenticationModel.isSignedIn());
	}

	private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler =
			new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<AuthenticationModel>> data)
		{
			// The menu is changed on the UI thread, whatever thread dispatches the signal.
			_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateAuthenticationState();
				}
			});
		}
	};

	public void setTitle(String title)
	{
		_toolbar.setTitle(title);
	}

	/**
	 * Fills the drawer menu with the sub-collections of the top-level collection.
	 */
	public void setDrawerCollection(CollectionElement drawerCollectionElement)
	{
		final List<CollectionElement> elements = new ArrayList<>();
		List<String> titles = new ArrayList<>();
		// Position 0 is the drawer collection itself, which keeps titles and elements
		// index-aligned so a clicked position picks the matching element.
		titles.add(drawerCollectionElement.getContentElement().getTitle());
		elements.add(drawerCollectionElement);
		ISignalingPagedChunk chunk = ((Collection) drawerCollectionElement.getContentElement()).getLeadingChunk();
		// Only the viewable elements of the leading chunk that are collections are listed; with no
		// chunk, the menu holds only the top entry.
		for (int i = 0; chunk != null && i < chunk.currentViewableSize(); i++)
		{
			CollectionElement element = chunk.getViewableElement(i);
			if (element.getContentElement() instanceof Collection)
			{
				elements.add(element);
				titles.add(element.getContentElement().getTitle());
			}
		}
		_menu.setAdapter(new ArrayAdapter<>(_activity, android.R.layout.simple_list_item_1, titles));
		_menu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The drawer is closed before the picked element is opened.
				_drawerLayout.closeDrawer(GravityCompat.START);
				((CollectionActivity) _activity).getCollectionViewController().openElement(elements.get(position));
			}
		});
	}

	private final Toolbar.OnMenuItemClickListener _menuItemClickListener = new Toolbar.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
			// Sign-in reads SettingsService from the application graph when the item is clicked.
			if (item.getItemId() == R.id.hudSignIn)
				AuthenticationHandler.showAuthenticationDialog(_activity, graph.get(SettingsService.class));
			else if (item.getItemId() == R.id.hudSignOut)
				_authenticationModel.signOut();
			else
				return false;
			// True marks the click as handled; other items return false so the toolbar treats them
			// as unhandled.
			return true;
		}
	};

	private final SearchView.OnQueryTextListener _queryTextListener = new SearchView.OnQueryTextListener()
	{
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			CollectionViewController controller = ((CollectionActivity) _activity).getCollectionViewController();
			// The term is stored before the search runs; execution is tracked only when a current
			// context exists, and the search runs either way.
			_searchEvents.setSearchTerm(query);
			if (controller.getCurrentContext() != null)
				_searchEvents.trackSearchExecution(controller.getCurrentContext().getCollectionElement());
			controller.search(query);
			// True marks the submit as handled.
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText)
		{
			// False leaves text changes to the search view's default handling.
			return false;
		}
	};
}
