/*
 * Fills the injected fields of an existing CollectionRefreshOperation. attach resolves the
 * bindings from the Linker, getDependencies reports them to the graph, and injectMembers copies
 * the values into the object. attach must run first, because both binding fields stay null until
 * it does.
 */
package au.com.zaldanor.radps.operation.refresh;

import au.com.zaldanor.radps.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code javax.inject.Provider}-based {@link dagger.internal.Binding} of {@link CollectionRefreshOperation}.
 * <p>
 * Note: This class was generated. Do not modify.
 */
public final class CollectionRefreshOperation$$InjectAdapter extends Binding<CollectionRefreshOperation> implements MembersInjector<CollectionRefreshOperation> {
    private Binding<CollectionDependencyHelper> _helper;
    private Binding<EntityRefreshOperation> supertype;

    public CollectionRefreshOperation$$InjectAdapter() {
        // The null provide key and the members-prefixed key register this adapter only for
        // injecting fields into an instance that already exists, not for constructing one.
        super(null, "members/au.com.zaldanor.radps.operation.refresh.CollectionRefreshOperation", false, CollectionRefreshOperation.class);
    }

    @Override
    public void attach(Linker linker) {
        _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding("au.com.zaldanor.radps.operation.helpers.CollectionDependencyHelper", CollectionRefreshOperation.class, getClass().getClassLoader());
        // The members-prefixed key requests the EntityRefreshOperation field injector, so
        // inherited fields are filled by that class's own adapter.
        supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.refresh.EntityRefreshOperation", CollectionRefreshOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_helper);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(CollectionRefreshOperation object) {
        object._helper = _helper.get();
        // Runs after the subclass field is set and chains the injection upward through
        // EntityRefreshOperation into Operation.
        supertype.injectMembers(object);
    }
}
