/*
 * Wires ViewFactory's nine injected fields for Dagger. attach() must run first: it asks the Linker
 * for one binding per dependency type and keeps each binding in a field. getDependencies() reports
 * those bindings as members-injection dependencies, so the graph can link them. get() builds a
 * ViewFactory with its no-argument constructor, then calls injectMembers(), which copies each
 * binding's value into the matching package-private field.
 */
package au.com.zaldanor.radps.utils.factories;

import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.collectionview.pinning.PinManager;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.purchasing.PurchasingService;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Per-type ViewFactory dependency injection configuration.
 */
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory>
        implements MembersInjector<ViewFactory>, Provider<ViewFactory> {

    /**
     * Each binding field is null until attach() runs, and getDependencies(), get() and
     * injectMembers() all read these fields.
     */
    private Binding<AuthenticationModel> _authModel;

    private Binding<CollectionEvents> _collectionEvents;

    private Binding<DeviceUtils> _deviceUtils;

    private Binding<EntitlementService> _entitlementService;

    private Binding<BackgroundExecutor> _executor;

    private Binding<PinManager> _pinManager;

    private Binding<PurchasingService> _purchasingService;

    private Binding<SettingsService> _settingsService;

    private Binding<ThreadUtils> _threadUtils;

    public ViewFactory$$InjectAdapter() {
        super("au.com.zaldanor.radps.utils.factories.ViewFactory",
                "members/au.com.zaldanor.radps.utils.factories.ViewFactory",
                true, ViewFactory.class);
    }

    /**
     * Each dependency is looked up by its fully qualified class name, with ViewFactory as the
     * requester and this adapter's class loader loading the type. The unchecked casts rely on the
     * Linker returning a binding of the named type. The order of requests does not matter, because
     * injectMembers assigns fields by name.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
                "au.com.zaldanor.radps.entitlement.EntitlementService",
                ViewFactory.class,
                getClass().getClassLoader());
        _authModel = (Binding<AuthenticationModel>) linker.requestBinding(
                "au.com.zaldanor.radps.auth.AuthenticationModel",
                ViewFactory.class,
                getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
                "au.com.zaldanor.radps.utils.concurrent.ThreadUtils",
                ViewFactory.class,
                getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor",
                ViewFactory.class,
                getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding(
                "au.com.zaldanor.radps.configuration.SettingsService",
                ViewFactory.class,
                getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding(
                "au.com.zaldanor.radps.collectionview.pinning.PinManager",
                ViewFactory.class,
                getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding(
                "au.com.zaldanor.radps.analytics.CollectionEvents",
                ViewFactory.class,
                getClass().getClassLoader());
        _purchasingService = (Binding<PurchasingService>) linker.requestBinding(
                "au.com.zaldanor.radps.purchasing.PurchasingService",
                ViewFactory.class,
                getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
                "au.com.zaldanor.radps.utils.DeviceUtils",
                ViewFactory.class,
                getClass().getClassLoader());
    }

    /**
     * All nine bindings go into the members-injection set and none go into getBindings, because
     * ViewFactory's constructor takes no arguments. A new injected field needs four matching
     * changes: a request in attach(), an entry here, an assignment in injectMembers() and the
     * field itself.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_authModel);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_purchasingService);
        injectMembersBindings.add(_deviceUtils);
    }

    /**
     * Construction must come before injection because the fields are assigned on the finished
     * object. The caller receives a factory with all nine fields already set.
     */
    @Override
    public ViewFactory get() {
        ViewFactory result = new ViewFactory();
        injectMembers(result);
        return result;
    }

    /**
     * Each binding's get() supplies the dependency under that binding's own scope, and the value
     * is written straight into the field. This direct write works only because ViewFactory's
     * fields are package-private and this adapter is in the same package.
     */
    @Override
    public void injectMembers(ViewFactory object) {
        object._entitlementService = _entitlementService.get();
        object._authModel = _authModel.get();
        object._threadUtils = _threadUtils.get();
        object._executor = _executor.get();
        object._settingsService = _settingsService.get();
        object._pinManager = _pinManager.get();
        object._collectionEvents = _collectionEvents.get();
        object._purchasingService = _purchasingService.get();
        object._deviceUtils = _deviceUtils.get();
    }
}
