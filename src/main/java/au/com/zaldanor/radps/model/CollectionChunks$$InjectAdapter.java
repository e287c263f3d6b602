/*
 * Dagger members-injection binding that fills the four instance dependencies of CollectionChunks.
 * attach must run first: it resolves each binding from the Linker by its class name key.
 * getDependencies then reports those bindings to the graph, and injectMembers copies each
 * binding's value into the matching field. Calling injectMembers before attach leaves the bindings
 * null and fails.
 */
package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.operation.helpers.CollectionDependencyHelper;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.ExceptionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing field injections for the following fields:
 * <ul>
 * <li>EntityFactory _entityFactory</li>
 * <li>DatabaseUtils _databaseUtils</li>
 * <li>ExceptionUtils _exceptionUtils</li>
 * <li>CollectionDependencyHelper _helper</li>
 * </ul>
 */
public final class CollectionChunks$$InjectAdapter extends Binding<CollectionChunks> implements MembersInjector<CollectionChunks> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<ExceptionUtils> _exceptionUtils;
  private Binding<CollectionDependencyHelper> _helper;

  public CollectionChunks$$InjectAdapter() {
    // The null first key means this binding can only inject members into an existing
    // CollectionChunks, never provide one. The false flag marks it as not a singleton.
    super(null, "members/au.com.zaldanor.radps.model.CollectionChunks", false, CollectionChunks.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("au.com.zaldanor.radps.model.factory.EntityFactory", CollectionChunks.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.DatabaseUtils", CollectionChunks.class, getClass().getClassLoader());
    _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.ExceptionUtils", CollectionChunks.class, getClass().getClassLoader());
    _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding("au.com.zaldanor.radps.operation.helpers.CollectionDependencyHelper", CollectionChunks.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members set, not the get set, because they are only needed when
    // injecting fields.
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(_exceptionUtils);
    injectMembersBindings.add(_helper);
  }

  /**
   * Injects any member fields annotated with @Inject.
   */
  @Override
  public void injectMembers(CollectionChunks object) {
    // Each get() is resolved anew on every call, so two CollectionChunks instances share a value
    // only if the bound types are scoped that way.
    object._entityFactory = _entityFactory.get();
    object._databaseUtils = _databaseUtils.get();
    object._exceptionUtils = _exceptionUtils.get();
    object._helper = _helper.get();
  }

}
