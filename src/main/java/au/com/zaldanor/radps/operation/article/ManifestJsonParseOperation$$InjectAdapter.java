/*
 * Injects an already-built ManifestJsonParseOperation with its four service fields (HTTP helper,
 * settings, entity factory and purge manager), then passes it to the members binding of Operation
 * for inherited fields. attach must run before injectMembers, because attach is where the linker
 * supplies each binding that injectMembers later reads with get().
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestJsonParseOperation$$InjectAdapter extends Binding<ManifestJsonParseOperation> implements MembersInjector<ManifestJsonParseOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PurgeManager> _purgeManager;
  private Binding<Operation> supertype;

  public ManifestJsonParseOperation$$InjectAdapter() {
    // With a null provide key this binding only injects into instances the caller has already
    // constructed, which fits an operation whose constructor takes plain arguments.
    super(null, "members/au.com.zaldanor.radps.operation.article.ManifestJsonParseOperation", NOT_SINGLETON, ManifestJsonParseOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.HttpUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.zaldanor.radps.configuration.SettingsService", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("au.com.zaldanor.radps.model.factory.EntityFactory", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("au.com.zaldanor.radps.operation.purge.PurgeManager", ManifestJsonParseOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.Operation", ManifestJsonParseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_purgeManager);
    // All five go into the members-injection set, and the provision set stays empty because no
    // constructor is injected.
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestJsonParseOperation object) {
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._purgeManager = _purgeManager.get();
    // The four fields are set before the parent's fields. doWork uses every one of them, so the
    // operation must pass through here before it runs.
    supertype.injectMembers(object);
  }

}
