/*
 * Injects the fields of EntityRefreshOperation for Dagger. attach looks up one binding for each of
 * the five @Inject fields plus the Operation members binding. getDependencies registers all six as
 * members-injection dependencies. injectMembers assigns each field from its binding, then
 * delegates to the superclass injector. The collection and layout adapters request this adapter by
 * its members key, so changing its key or its field set affects their injection too.
 */
package au.com.zaldanor.radps.operation.refresh;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.logging.LoggingService;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.VersionedEntityMimeTypes;
import au.com.zaldanor.radps.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code javax.inject.Provider}-based {@link Binding} of {@link EntityRefreshOperation}.
 * <p/>
 * Note: This class was generated. Do not modify.
 */
public final class EntityRefreshOperation$$InjectAdapter extends Binding<EntityRefreshOperation> implements MembersInjector<EntityRefreshOperation> {
    private Binding<HttpUtils> _httpUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<EntityFactory> _entityFactory;
    private Binding<LoggingService> _loggingService;
    private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
    /**
     * This is the field injector for the Operation superclass, obtained by members key rather than
     * by a provider key, so Operation's own injected fields are set through it.
     */
    private Binding<Operation> supertype;

    public EntityRefreshOperation$$InjectAdapter() {
        // The null provide key means this binding cannot create instances. Operations are
        // constructed with their entity argument and only have their fields filled here.
        super(null, "members/au.com.zaldanor.radps.operation.refresh.EntityRefreshOperation", false, EntityRefreshOperation.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name with no qualifier, so it resolves to whatever
        // the module graph binds for that bare type.
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.HttpUtils", EntityRefreshOperation.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.zaldanor.radps.configuration.SettingsService", EntityRefreshOperation.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("au.com.zaldanor.radps.model.factory.EntityFactory", EntityRefreshOperation.class, getClass().getClassLoader());
        _loggingService = (Binding<LoggingService>) linker.requestBinding("au.com.zaldanor.radps.logging.LoggingService", EntityRefreshOperation.class, getClass().getClassLoader());
        _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("au.com.zaldanor.radps.operation.VersionedEntityMimeTypes", EntityRefreshOperation.class, getClass().getClassLoader());
        supertype = (Binding<Operation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.Operation", EntityRefreshOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(_versionedMimeTypes);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(EntityRefreshOperation object) {
        object._httpUtils = _httpUtils.get();
        object._settingsService = _settingsService.get();
        object._entityFactory = _entityFactory.get();
        object._loggingService = _loggingService.get();
        object._versionedMimeTypes = _versionedMimeTypes.get();
        // The superclass injection runs last. As a result, a subclass adapter that calls this one
        // gets every level of the hierarchy filled in order from subclass to Operation.
        supertype.injectMembers(object);
    }
}
