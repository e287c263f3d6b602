/*
 * Supplies PaywallDialogFragment's four injected fields through Dagger's runtime linker. attach
 * resolves one binding per dependency by its fully qualified key, and getDependencies reports
 * those bindings as members-injection dependencies. injectMembers copies each binding's value into
 * the fragment's package-visible fields, and get builds a fresh fragment before injecting it.
 * attach must run before get or injectMembers, since both read the bindings it sets.
 */
package au.com.zaldanor.radps.collectionview.paywall;

import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PaywallDialogFragment$$InjectAdapter extends Binding<PaywallDialogFragment>
    implements MembersInjector<PaywallDialogFragment>, Provider<PaywallDialogFragment> {
    private Binding<ViewFactory> _viewFactory;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<EntitlementService> _entitlementService;
    private Binding<DatabaseUtils> _databaseUtils;

    /**
     * The first key names the type for provisioning and the members/ key names it for field
     * injection; false marks the binding as not a singleton, and the class is the requiring
     * object.
     */
    public PaywallDialogFragment$$InjectAdapter() {
        super("au.com.zaldanor.radps.collectionview.paywall.PaywallDialogFragment",
            "members/au.com.zaldanor.radps.collectionview.paywall.PaywallDialogFragment", false,
            PaywallDialogFragment.class
        );
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each request passes the fragment class as the requester and this adapter's class loader
        // for finding the binding by its string key.
        _viewFactory =
            (Binding<ViewFactory>) linker
                .requestBinding("au.com.zaldanor.radps.utils.factories.ViewFactory",
                    PaywallDialogFragment.class, getClass().getClassLoader()
        );
        _authenticationModel =
            (Binding<AuthenticationModel>) linker
                .requestBinding("au.com.zaldanor.radps.auth.AuthenticationModel",
                    PaywallDialogFragment.class, getClass().getClassLoader()
        );
        _entitlementService =
            (Binding<EntitlementService>) linker
                .requestBinding("au.com.zaldanor.radps.entitlement.EntitlementService",
                    PaywallDialogFragment.class, getClass().getClassLoader()
        );
        _databaseUtils =
            (Binding<DatabaseUtils>) linker
                .requestBinding("au.com.zaldanor.radps.utils.DatabaseUtils", PaywallDialogFragment.class,
                    getClass().getClassLoader()
        );
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into the members-injection set and none into the get set, because the
        // fragment is built with its no-argument constructor.
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_databaseUtils);
    }

    @Override
    public PaywallDialogFragment get() {
        PaywallDialogFragment result = new PaywallDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaywallDialogFragment object) {
        // Reads each binding set in attach, so calling this before attach fails on a null field.
        object._viewFactory = _viewFactory.get();
        object._authenticationModel = _authenticationModel.get();
        object._entitlementService = _entitlementService.get();
        object._databaseUtils = _databaseUtils.get();
    }

}
