/*
 * Confirms pinning actions for a collection through an alert dialog whose text and buttons depend
 * on the pin state and on any failed pin operation. showDialog stores the collection element id
 * and collection id as arguments, and onAttach injects the dependencies. onCreateDialog reloads
 * both objects, chooses the message and a resume flag, and wires the buttons. With resume set, the
 * positive button restarts pinning and the negative button unpins in the background; otherwise the
 * positive button unpins in the background and the negative button only closes the dialog.
 */
package au.com.zaldanor.radps.collectionview.pinning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;
import au.com.zaldanor.radps.operation.pinning.PinCollectionOperationList;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;

import javax.inject.Inject;

public class PinCollectionDialogFragment extends DialogFragment {
  
  @Inject PinManager _pinManager;
  @Inject BackgroundExecutor _executor;
  @Inject CollectionEvents _collectionEvents;
  @Inject DatabaseUtils _databaseUtils;

  private CollectionElement _collectionElement = null;
  private FilteredCollection _collection = null;
  
  /**
   * Shows nothing when activity is null or a PinCollectionDialog fragment already exists;
   * collectionElement and collection must be non-null because their ids are read.
   */
  public static void showDialog(Activity activity, CollectionElement collectionElement, FilteredCollection collection) {
    FragmentManager fm = (activity == null) ? null : activity.getFragmentManager();
    
    if (fm != null && fm.findFragmentByTag ("PinCollectionDialog") == null) {
      PinCollectionDialogFragment dialog = new PinCollectionDialogFragment();
      Bundle args = new Bundle();  
      
      args.putInt("collectionElementId", collectionElement.getId());
      args.putString("collectionId", collection.getId());
      dialog.setArguments(args);
      dialog.show(fm, "PinCollectionDialog");
      // Running pending transactions now makes the fragment findable by its tag at once, so a
      // quick second call shows nothing.
      fm.executePendingTransactions();
    }
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public void onAttach(Activity activity) {
    // Injection happens here, before onCreateDialog, which relies on _databaseUtils and
    // _pinManager.
    super.onAttach (activity);

    ((MainApplication) activity.getApplicationContext ()).getApplicationGraph ().inject (this);
  }
  
	/**
	 * {@inheritDoc}
	 */
  @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	  Integer collectionElementId;
		Bundle bundle = getArguments ();
		
		if (bundle == null) {
		  throw new IllegalArgumentException ("We should have a bundle containing a Collection Id");
		}
		else {
		  // -1 is the absent marker, so a stored element id of -1 is also rejected as missing.
		  collectionElementId = bundle.getInt("collectionElementId", -1);
		  if (collectionElementId == -1) {
		    throw new IllegalStateException("Bundle should contain a CollectionElement Id");
		  }
		  // The element is read under the shared lock; a SQLException is swallowed, leaving
		  // _collectionElement unchanged (null on first creation), and that value later reaches
		  // pinCollection if the user resumes.
		  synchronized (CollectionElement.DATABASE_LOCK) {
		    try {
          _collectionElement = CollectionElement.getDao().queryForId(collectionElementId);
        } catch (SQLException ignore) {
        }
      }
		  String collectionId = bundle.getString ("collectionId");
      if (collectionId == null) {
        throw new IllegalStateException("Bundle should contain a Collection Id");
      }

      _collection = _databaseUtils.getFilteredCollection (collectionId);
		}

		AlertDialog.Builder adBuilder = new AlertDialog.Builder (getActivity());
		String dlgMessage = null;
		int positiveBtnCaptionResourceId = 0;
		int negativeBtnCaptionResourceId = 0;
		Boolean resumeDownload = false;

    // The cases are tried in order: PINNED, then PINNED_WITH_ERROR, then a failed pin operation,
    // then the default prompt. Every case puts the negativeButton string on the positive button
    // and the positiveButton string on the negative button.
    if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
			dlgMessage = String.format (getResources().getString (R.string.pinCollectionDialog_alreadyPinnedMessageFormat), _collection.getTitle());
			positiveBtnCaptionResourceId = R.string.pinCollectionDialog_negativeButton;
			negativeBtnCaptionResourceId = R.string.pinCollectionDialog_positiveButton;
		}
		else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
      dlgMessage = getResources().getString (R.string.pinCollectionDialog_errorMessage);
      resumeDownload = true;
      positiveBtnCaptionResourceId = R.string.pinCollectionDialog_negativeButton;
      negativeBtnCaptionResourceId = R.string.pinCollectionDialog_positiveButton;
    }
    else {
			PinCollectionOperationList operation = _pinManager.getPinOperation (_collection);

			// Only a FAILED operation changes the message; a null operation or any other state
			// falls to the default prompt with resume left false.
			if (operation != null && OperationState.FAILED == operation.getState()) {
				Throwable throwable = operation.getThrowable ();

				// A DistributionException with NETWORK_UNAVAILABLE gets the no-network text; any
				// other throwable, including null, gets the generic error text.
				if (throwable instanceof DistributionException && ((DistributionException) throwable).getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
					dlgMessage = getResources().getString (R.string.pinCollectionDialog_noNetworkMessage);
				}
				else {
					dlgMessage = getResources().getString (R.string.pinCollectionDialog_errorMessage);
				}
				
				DpsLog.d (DpsLogCategory.PINNING, "Pin dialog showing message %s due to throwable %s and error code %s", dlgMessage, throwable, throwable instanceof DistributionException ? ((DistributionException) throwable).getErrorCode() : null);

        resumeDownload = true;
        positiveBtnCaptionResourceId = R.string.pinCollectionDialog_negativeButton;
        negativeBtnCaptionResourceId = R.string.pinCollectionDialog_positiveButton;
      }
			else {
				dlgMessage = getResources().getString (R.string.pinCollectionDialog_message);
				positiveBtnCaptionResourceId = R.string.pinCollectionDialog_negativeButton;
				negativeBtnCaptionResourceId = R.string.pinCollectionDialog_positiveButton;
			}
		}
		// The message is parsed as HTML, so resource strings may carry markup.
		adBuilder.setMessage (Html.fromHtml (dlgMessage));
		// Copied to a final local so both anonymous listeners can read it.
		final Boolean resume = resumeDownload;
		adBuilder.setPositiveButton (positiveBtnCaptionResourceId, new DialogInterface.OnClickListener () {
			@Override
			public void onClick (DialogInterface dialog, int id) {
				if (resume) {
					_pinManager.pinCollection(_collectionElement, _collection);
				}
				else {
					_executor.execute (new Runnable () {
						@Override
						public void run () {
              // Checked on the executor before unpinning, so a pin still in progress is recorded
              // as a user cancellation first.
              if (_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)) {
                _collectionEvents.trackDownloadTerminatedByUserCancellation (_collection);
              }
              _pinManager.unpinCollection (_collection);
						}
					});
				}
				dialog.dismiss ();
			}
		});
		adBuilder.setNegativeButton (negativeBtnCaptionResourceId, new DialogInterface.OnClickListener () {
			@Override
			public void onClick (DialogInterface dialog, int id) {
				if (resume) {
					_executor.execute (new Runnable () {
						@Override
						public void run () {
							_pinManager.unpinCollection (_collection);
						}
					});
				}
				dialog.dismiss ();
			}
		});

		AlertDialog ad = adBuilder.create ();
		// show builds the dialog's views, so the message TextView can be found and centered only
		// after this call.
		ad.show();
		((TextView)ad.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		
		return ad;
	}
}
