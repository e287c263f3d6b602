/*
 * Sets up the paywall's buy and sign-in buttons. postConstruct stores the services, looks up the
 * child views and wires the sign-in button, then starts an operation that refreshes the paywall
 * object's offers; when it finishes, showOffers rebuilds the buy buttons on the UI thread. A buy
 * button starts a purchase operation, and its end is also handled on the UI thread, through the
 * same startOnUiThreadWhenDone helper. postConstruct must run before updateAuthenticationState or
 * any button click, since those read the fields it sets.
 */
package au.com.zaldanor.radps.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.auth.AuthenticationHandler;
import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.entitlement.Entitlement;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.purchasing.PurchasingService;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.DpsActivity;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import java.util.Collections;

/**
 * The paywall (root of collection_view_paywall): a buy button for each offer of the paywall object,
 * i.e. each of its product ids that the entitlement service does not grant, and a sign-in button while
 * no one is signed in. ViewFactory inflates it and hands it its services through postConstruct.
 */
public class PaywallView extends LinearLayout {
    private ContentElement<?> _paywallObject;
    private EntitlementService _entitlementService;
    private AuthenticationModel _authenticationModel;
    private ThreadUtils _threadUtils;
    private SettingsService _settingsService;
    private OperationFactory _operationFactory;

    private ViewGroup _offers;
    private View _signInButton;

    public PaywallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts asking for the offers of the paywall object; their buttons appear once the answer is in.
     */
    public void postConstruct(Collection collection, ContentElement paywallObject, EntitlementService entitlementService,
                              AuthenticationModel authModel, ThreadUtils threadUtils, BackgroundExecutor executor,
                              SettingsService settingsService, PurchasingService purchasingService, DeviceUtils deviceUtils) {
        _paywallObject = paywallObject;
        _entitlementService = entitlementService;
        _authenticationModel = authModel;
        _threadUtils = threadUtils;
        _settingsService = settingsService;
        // The operation factory comes from the application graph rather than from the caller.
        _operationFactory = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class);

        // The children are looked up here, after inflation, so every later method depends on
        // postConstruct having run first.
        _offers = (ViewGroup) findViewById(R.id.paywall_offers);
        _signInButton = findViewById(R.id.paywall_sign_in_button);
        _signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context must be an Activity for this cast to hold.
                AuthenticationHandler.showAuthenticationDialog((Activity) getContext(), _settingsService);
            }
        });

        // Offers are not shown until the refresh operation reports its work done, so the offers
        // area stays empty until then.
        startOnUiThreadWhenDone(_operationFactory.createRefreshOffersOperation(_paywallObject), new Runnable() {
            @Override
            public void run() {
                showOffers();
            }
        });
    }

    /**
     * Shows the sign-in button only while no one is signed in.
     */
    public void updateAuthenticationState() {
        _signInButton.setVisibility(_authenticationModel.isSignedIn() ? View.GONE : View.VISIBLE);
    }

    private void showOffers() {
        // Clearing first means a later call starts from an empty list instead of adding duplicate
        // buttons.
        _offers.removeAllViews();
        for (final String productId : _paywallObject.getProductIds()) {
            // Each product is looked up on its own. A null result (no entitlement known) and a
            // granting one are both skipped, so a button appears only for a known entitlement that
            // does not grant. For example, with products A (null), B (granted) and C (not
            // granted), only C gets a button.
            Entitlement entitlement = _entitlementService.getExistingEntitlement(Collections.singletonList(productId));
            if (entitlement == null || entitlement.isEntitlement()) {
                continue;
            }
            Button buy = new Button(getContext());
            // The product id is passed as the format argument of the paywall_buy string.
            buy.setText(getContext().getString(R.string.paywall_buy, productId));
            buy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchase(productId);
                }
            });
            _offers.addView(buy);
        }
    }

    /**
     * A completed purchase grants the product, which closes the paywall; one not completed is told.
     */
    private void purchase(String offerId) {
        // The purchase needs the hosting DpsActivity, so the view's context must be one.
        final Operation<OperationProgress> operation =
                _operationFactory.createPurchaseOperation(_paywallObject, offerId, (DpsActivity) getContext());
        startOnUiThreadWhenDone(operation, new Runnable() {
            @Override
            public void run() {
                // Any end state other than COMPLETED, whatever the cause, gets the same message.
                if (operation.getState() != OperationState.COMPLETED) {
                    Toast.makeText(getContext(), R.string.paywall_purchase_not_completed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void startOnUiThreadWhenDone(Operation<OperationProgress> operation, final Runnable whenDone) {
        // The handler is added before the operation starts, so a completion during or right after
        // start still reaches it.
        operation.getWorkDoneSignal().add(new Signal.Handler<Operation<OperationProgress>>() {
            @Override
            public void onDispatch(Operation<OperationProgress> data) {
                // The work-done signal is not assumed to fire on the UI thread, and whenDone
                // touches views, so it is posted there.
                _threadUtils.runOnUiThread(whenDone);
            }
        });
        try {
            operation.start();
        } catch (Operation.DoubleStartException e) {
            // The operation was just created, so nothing has started it.
            throw new IllegalStateException(e);
        }
    }
}
