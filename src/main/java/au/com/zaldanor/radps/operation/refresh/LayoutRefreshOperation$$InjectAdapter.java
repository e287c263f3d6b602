/*
 * Injects LayoutRefreshOperation's own two fields, then delegates to EntityRefreshOperation's
 * members injector for the inherited ones. attach has to run before injectMembers, because the
 * bindings are unset until then.
 */
package au.com.zaldanor.radps.operation.refresh;

import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code javax.inject.Provider}-based {@link dagger.internal.Binding} of {@link LayoutRefreshOperation}.
 * <p>
 * Note: This class was generated. Do not modify.
 */
public final class LayoutRefreshOperation$$InjectAdapter extends Binding<LayoutRefreshOperation> implements MembersInjector<LayoutRefreshOperation> {
    private Binding<EntityFactory> _entityFactory;
    private Binding<BackgroundExecutor> _executor;
    /**
     * Obtained by members key, so inherited fields go through EntityRefreshOperation's adapter and
     * from there up to Operation.
     */
    private Binding<EntityRefreshOperation> supertype;

    public LayoutRefreshOperation$$InjectAdapter() {
        super(null, "members/au.com.zaldanor.radps.operation.refresh.LayoutRefreshOperation", false, LayoutRefreshOperation.class);
    }

    @Override
    public void attach(Linker linker) {
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("au.com.zaldanor.radps.model.factory.EntityFactory", LayoutRefreshOperation.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor", LayoutRefreshOperation.class, getClass().getClassLoader());
        supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.refresh.EntityRefreshOperation", LayoutRefreshOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(LayoutRefreshOperation object) {
        // Because the parameter type is LayoutRefreshOperation, this assigns the _entityFactory
        // declared on that class. The same-named field on EntityRefreshOperation is set separately
        // by the supertype call below.
        object._entityFactory = _entityFactory.get();
        object._executor = _executor.get();
        supertype.injectMembers(object);
    }
}
