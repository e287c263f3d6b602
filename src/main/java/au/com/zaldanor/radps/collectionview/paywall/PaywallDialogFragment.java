/*
 * Shows a full-screen translucent paywall for one collection and closes it once the paywall is no
 * longer needed. showDialog passes only the collection id in the arguments bundle, and onAttach
 * fills the injected fields from the application graph. onCreateDialog looks up the collection,
 * builds the view and subscribes two handlers. Those handlers dismiss the dialog when the user is
 * signed in or when a changed entitlement matches one of the collection's product ids, and
 * onDestroyView unsubscribes them.
 */
package au.com.zaldanor.radps.collectionview.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.WindowManager;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.signal.PropertyChange;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class PaywallDialogFragment extends DialogFragment {
    @Inject ViewFactory _viewFactory;
    @Inject AuthenticationModel _authenticationModel;
    @Inject EntitlementService _entitlementService;
    @Inject DatabaseUtils _databaseUtils;

    private Collection _collection = null;
    private PaywallView _paywallView = null;

    /**
     * Does nothing when activity is null or a fragment tagged PaywallDialog already exists, so
     * repeated calls show at most one paywall; collection must be non-null because its id is read.
     */
    public static void showDialog(Activity activity, Collection collection) {
        FragmentManager fm = activity == null ? null : activity.getFragmentManager();

        if (fm != null && fm.findFragmentByTag("PaywallDialog") == null) {
            PaywallDialogFragment dialog = new PaywallDialogFragment();
            Bundle args = new Bundle();

            args.putString("collectionId", collection.getId());
            dialog.setArguments(args);
            dialog.show(fm, "PaywallDialog");
            // Running pending transactions now makes the new fragment findable by its tag before
            // this returns, so an immediate second call sees it and shows nothing.
            fm.executePendingTransactions();
        }
    }

    public static void dismissDialog(Activity activity) {
        FragmentManager fm = activity == null ? null : activity.getFragmentManager();

        if (fm != null) {
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("PaywallDialog");
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        // Injection happens here, before onCreateDialog, which uses _databaseUtils, _viewFactory
        // and the other injected fields.
        super.onAttach(activity);

        ((MainApplication) activity.getApplicationContext()).getApplicationGraph().inject(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        if (bundle == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        } else {
            String collectionId = bundle.getString("collectionId");
            if (collectionId == null) {
                throw new IllegalStateException("Bundle should contain a Collection Id");
            }

            _collection = _databaseUtils.getCollection(collectionId);
        }

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        _paywallView =
                _viewFactory.createPaywallView(getActivity(), null, _collection, _collection);

        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
        _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);
        // Called after both subscriptions so the view starts from the current sign-in state.
        _paywallView.updateAuthenticationState();

        dialog.setContentView(_paywallView);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the same final handler instances added in onCreateDialog, so each remove matches
        // its add.
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
        _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
    }

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler =
            new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
                @Override
                public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
                    // Dismisses on any isSignedIn change while the model reports signed in; a
                    // change to signed out leaves the paywall open, and dismissAllowingStateLoss
                    // lets this run even after the activity has saved its state.
                    for (PropertyChange<AuthenticationModel> change : data) {
                        if (change.getPropertyName().equals("isSignedIn") && _authenticationModel
                                .isSignedIn()) {
                            dismissAllowingStateLoss();
                        }
                    }
                }
            };
    private final Signal.Handler<List<String>> _entitlementsChangedHandler =
            new Signal.Handler<List<String>>() {
                @Override
                public void onDispatch(List<String> data) {
                    // disjoint is false when the lists share an element, e.g. changed ids [a, b]
                    // against product ids [b, c] dismisses while [a] does not; the null check
                    // covers a dispatch before the collection is loaded.
                    if (_collection != null && !Collections
                            .disjoint(data, _collection.getProductIds())) {
                        dismissAllowingStateLoss();
                    }
                }
            };

}
