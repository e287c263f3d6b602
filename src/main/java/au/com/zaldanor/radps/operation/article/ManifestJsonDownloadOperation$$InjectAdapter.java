/*
 * Injects an already-built ManifestJsonDownloadOperation. attach asks the linker for the
 * EntitlementService binding and for the members binding of the parent class. getDependencies
 * reports both as members-injection dependencies. injectMembers sets the one field of this class,
 * then hands the object to the parent binding for its inherited fields.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestJsonDownloadOperation$$InjectAdapter extends Binding<ManifestJsonDownloadOperation> implements MembersInjector<ManifestJsonDownloadOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<AbstractArticleDownloadOperation> supertype;

  public ManifestJsonDownloadOperation$$InjectAdapter() {
    // The null provide key means this binding only injects into an instance that already exists
    // and never constructs one.
    super(null, "members/au.com.zaldanor.radps.operation.article.ManifestJsonDownloadOperation", NOT_SINGLETON, ManifestJsonDownloadOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("au.com.zaldanor.radps.entitlement.EntitlementService", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    supertype = (Binding<AbstractArticleDownloadOperation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.article.AbstractArticleDownloadOperation", ManifestJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members-injection set, and the provision set stays empty because no
    // constructor is injected.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestJsonDownloadOperation object) {
    object._entitlementService = _entitlementService.get();
    // Delegating fills the @Inject fields declared on AbstractArticleDownloadOperation.
    supertype.injectMembers(object);
  }
}
