/*
 * Supplies PinCollectionDialogFragment's four injected fields through Dagger's runtime linker.
 * attach resolves one binding per dependency by its fully qualified key, and getDependencies
 * reports them all as members-injection dependencies. injectMembers copies each binding's value
 * into the fragment's package-visible fields, and get builds a fresh fragment before injecting it.
 * attach must run before get or injectMembers, since both read the bindings it sets.
 */
package au.com.zaldanor.radps.collectionview.pinning;

import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PinCollectionDialogFragment$$InjectAdapter extends Binding<PinCollectionDialogFragment>
    implements MembersInjector<PinCollectionDialogFragment>, Provider<PinCollectionDialogFragment> {
    private Binding<PinManager> _pinManager;
    private Binding<BackgroundExecutor> _executor;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<DatabaseUtils> _databaseUtils;

    /**
     * The first key names the type for provisioning and the members/ key names it for field
     * injection; false marks the binding as not a singleton.
     */
    public PinCollectionDialogFragment$$InjectAdapter() {
        super("au.com.zaldanor.radps.collectionview.pinning.PinCollectionDialogFragment",
            "members/au.com.zaldanor.radps.collectionview.pinning.PinCollectionDialogFragment", false,
            PinCollectionDialogFragment.class
        );
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each request passes the fragment class as the requester and this adapter's class loader
        // for finding the binding by its string key.
        _pinManager =
            (Binding<PinManager>) linker
                .requestBinding("au.com.zaldanor.radps.collectionview.pinning.PinManager",
                    PinCollectionDialogFragment.class, getClass().getClassLoader()
        );
        _executor =
            (Binding<BackgroundExecutor>) linker
                .requestBinding("au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor",
                    PinCollectionDialogFragment.class, getClass().getClassLoader()
        );
        _collectionEvents =
            (Binding<CollectionEvents>) linker
                .requestBinding("au.com.zaldanor.radps.analytics.CollectionEvents",
                    PinCollectionDialogFragment.class, getClass().getClassLoader()
        );
        _databaseUtils =
            (Binding<DatabaseUtils>) linker
                .requestBinding("au.com.zaldanor.radps.utils.DatabaseUtils",
                    PinCollectionDialogFragment.class,
                    getClass().getClassLoader()
        );
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the members-injection set is filled, because the fragment is built with its
        // no-argument constructor and takes nothing through it.
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_databaseUtils);
    }

    @Override
    public PinCollectionDialogFragment get() {
        PinCollectionDialogFragment result = new PinCollectionDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PinCollectionDialogFragment object) {
        // Reads each binding set in attach, so calling this before attach fails on a null field.
        object._pinManager = _pinManager.get();
        object._executor = _executor.get();
        object._collectionEvents = _collectionEvents.get();
        object._databaseUtils = _databaseUtils.get();
    }

}
