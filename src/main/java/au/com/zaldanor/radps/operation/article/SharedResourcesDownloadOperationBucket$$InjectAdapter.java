/*
 * Dagger member-injection binding for SharedResourcesDownloadOperationBucket. attach looks up the
 * OperationFactory binding and OperationBucket's member binding. getDependencies reports both as
 * member-injection dependencies. injectMembers sets _operationFactory and then injects the
 * inherited fields, so attach must run before any injection.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.operation.OperationBucket;
import au.com.zaldanor.radps.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourcesDownloadOperationBucket$$InjectAdapter extends Binding<SharedResourcesDownloadOperationBucket> implements MembersInjector<SharedResourcesDownloadOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public SharedResourcesDownloadOperationBucket$$InjectAdapter() {
    // The provide key is null, so this binding only injects instances built elsewhere; the false
    // marks it as not a singleton.
    super(null, "members/au.com.zaldanor.radps.operation.article.SharedResourcesDownloadOperationBucket", false, au.com.zaldanor.radps.operation.article.SharedResourcesDownloadOperationBucket.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("au.com.zaldanor.radps.operation.OperationFactory", au.com.zaldanor.radps.operation.article.SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader());
    // Asks for the superclass's members binding, so fields declared on OperationBucket are
    // injected too.
    supertype = (Binding<OperationBucket>) linker.requestBinding("members/au.com.zaldanor.radps.operation.OperationBucket", au.com.zaldanor.radps.operation.article.SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed so the linker resolves them before injectMembers is used.
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(au.com.zaldanor.radps.operation.article.SharedResourcesDownloadOperationBucket object) {
    object._operationFactory = _operationFactory.get();
    // The own field is set first; then the superclass binding fills the inherited fields of the
    // same object.
    supertype.injectMembers(object);
  }
}
