/*
 * Shows a collection's pin state on a button and starts pins. postConstruct supplies the
 * PinManager and thread helper; setCollection then binds the collection, subscribes to its current
 * pin operation and sets the click behaviour. The label is refreshed through a shared runnable on
 * the UI thread whenever a pin's state changes, an unpin ends or the window regains focus.
 */
package au.com.zaldanor.radps.collectionview.pinning;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.pinning.PinCollectionOperationList;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

/**
 * The pin button of a collection's browse page: pins the collection for offline reading, shows its pin
 * state, and opens the pin dialog once the collection is pinned or being pinned.
 */
public class PinView extends Button
{
	private PinManager _pinManager;
	private ThreadUtils _threadUtils;
	private CollectionElement _collectionElement;
	private FilteredCollection _collection;

	public PinView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void postConstruct(PinManager pinManager, ThreadUtils threadUtils, CollectionEvents collectionEvents)
	{
		_pinManager = pinManager;
		_threadUtils = threadUtils;
	}

	public void setCollection(CollectionElement collectionElement, FilteredCollection collection)
	{
		_collectionElement = collectionElement;
		_collection = collection;
		// A pin that is running or has failed is already in the manager, and subscribing to it
		// keeps the label in step with it.
		PinCollectionOperationList pin = _pinManager.getPinOperation(collection);
		if (pin != null)
			pin.getStateChangedSignal().add(_pinStateHandler);
		updateState();
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only a collection with no pin state starts a pin on click; any other state opens
				// the pin dialog instead.
				if (_collection.isPinStateSet(FilteredCollection.PinState.NONE))
				{
					_pinManager.pinCollection(_collectionElement, _collection);
					// pinCollection stores the operation in the manager before returning, or
					// leaves the running one in place, so there is an operation here to subscribe
					// to.
					_pinManager.getPinOperation(_collection).getStateChangedSignal().add(_pinStateHandler);
					updateState();
				}
				else
				{
					// addOnce means only the next unpin refreshes this button; each dialog opening
					// adds its own handler.
					_pinManager.getUnpinnedSignal().addOnce(_unpinnedHandler);
					PinCollectionDialogFragment.showDialog((Activity) getContext(), _collectionElement, _collection);
				}
			}
		});
	}

	/**
	 * Shows the collection's pin state.
	 */
	private void updateState()
	{
		// The checks run in order, so when several flags are set the first match wins. For
		// example, PINNED together with PIN_IN_PROGRESS shows the pinned text.
		if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED))
			setText(R.string.pin_pinned);
		else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR))
			setText(R.string.pin_error);
		else if (_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS))
			setText(R.string.pin_in_progress);
		else
			setText(R.string.pin_none);
	}

	/**
	 * The pin dialog may have changed the state while it was shown.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		// _collection is null until setCollection runs, so focus changes before then do nothing.
		if (hasWindowFocus && _collection != null)
			updateState();
	}

	private final Runnable _updateStateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateState();
		}
	};

	private final Signal.Handler<Operation<OperationProgress>> _pinStateHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> data)
		{
			// State changes can be dispatched off the UI thread, and setText must run on it.
			_threadUtils.runOnUiThread(_updateStateRunnable);
		}
	};

	/**
	 * The pin dialog's unpin runs in the background once the dialog has closed.
	 */
	private final Signal.Handler<FilteredCollection> _unpinnedHandler = new Signal.Handler<FilteredCollection>()
	{
		@Override
		public void onDispatch(FilteredCollection collection)
		{
			// PinManager dispatches the unpinned signal on the unpinning thread, so the update is
			// posted to the UI thread.
			_threadUtils.runOnUiThread(_updateStateRunnable);
		}
	};
}
