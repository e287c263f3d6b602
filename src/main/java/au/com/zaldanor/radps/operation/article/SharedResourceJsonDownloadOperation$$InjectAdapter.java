/*
 * Dagger member-injection binding for SharedResourceJsonDownloadOperation. attach looks up the
 * EntitlementService binding and the member binding of FileListDownloadOperation. getDependencies
 * reports both as member-injection dependencies. injectMembers sets _entitlementService and then
 * injects the inherited fields, so attach must run before any injection.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourceJsonDownloadOperation$$InjectAdapter extends Binding<SharedResourceJsonDownloadOperation> implements MembersInjector<SharedResourceJsonDownloadOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<FileListDownloadOperation> supertype;

  public SharedResourceJsonDownloadOperation$$InjectAdapter() {
    // The provide key is null, so this binding only injects instances built elsewhere. The false
    // marks it as not a singleton.
    super(null, "members/au.com.zaldanor.radps.operation.article.SharedResourceJsonDownloadOperation", false, au.com.zaldanor.radps.operation.article.SharedResourceJsonDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("au.com.zaldanor.radps.entitlement.EntitlementService", au.com.zaldanor.radps.operation.article.SharedResourceJsonDownloadOperation.class, getClass().getClassLoader());
    // Asks for the superclass's members binding, so fields declared on FileListDownloadOperation
    // are injected too.
    supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.FileListDownloadOperation", au.com.zaldanor.radps.operation.article.SharedResourceJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed as member-injection dependencies, so the linker resolves them
    // before injectMembers is used.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(au.com.zaldanor.radps.operation.article.SharedResourceJsonDownloadOperation object) {
    object._entitlementService = _entitlementService.get();
    // The own field is set first; then the superclass binding fills the inherited fields of the
    // same object.
    supertype.injectMembers(object);
  }
}
