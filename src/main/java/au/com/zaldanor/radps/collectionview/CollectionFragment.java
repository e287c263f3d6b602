/*
 * Holds the collection screen's CollectionView and sends a signal each time the fragment resumes.
 * The signal is made when the fragment is constructed, so controllers can subscribe before the
 * view exists. The view itself is made in onCreateView.
 */
package au.com.zaldanor.radps.collectionview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.collectionview.view.CollectionView;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.factories.ViewFactory;

/**
 * Holds the collection screen's view; tells the controllers when it resumes.
 */
public class CollectionFragment extends Fragment
{
	/**
	 * Made at construction, not in onCreateView, so listeners added early still hear every resume.
	 */
	private final SignalFactory.SignalImpl<Void> _resumedSignal =
			MainApplication.getApplication().getApplicationGraph().get(SignalFactory.class).createSignal();
	private CollectionView _collectionView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_collectionView = MainApplication.getApplication().getApplicationGraph().get(ViewFactory.class)
				.createCollectionFragmentLayout(getActivity());
		return _collectionView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Fires on every resume, including the first; the Void signal carries no value, so it
		// sends null.
		_resumedSignal.dispatch(null);
	}

	public Signal<Void> getResumedSignal()
	{
		return _resumedSignal;
	}

	/**
	 * The view the open collections are shown in; null before the fragment's view is made.
	 */
	public CollectionView getCollectionView()
	{
		return _collectionView;
	}
}
