package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParser;
import au.com.zaldanor.radps.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Performs dependency injection for the following static fields:
 * <ul>
 * <li>HttpUtils _httpUtils</li>
 * <li>SettingsService _settingsService</li>
 * <li>EntityDeliveryServiceParser _entityParser</li>
 * <li>SignalFactory _signalFactory</li>
 * </ul>
 */
public final class CollectionChunks$$StaticInjection extends StaticInjection {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<SignalFactory> _signalFactory;

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.HttpUtils", CollectionChunks.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.zaldanor.radps.configuration.SettingsService", CollectionChunks.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("au.com.zaldanor.radps.utils.EntityDeliveryServiceParser", CollectionChunks.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("au.com.zaldanor.radps.signal.SignalFactory", CollectionChunks.class, getClass().getClassLoader());
  }

  /**
   * Injects any static fields tagged with @Inject.
   */
  @Override
  public void inject() {
    // Must run before any CollectionChunks is constructed or deserialized, because its field
    // initializers and readObject call _signalFactory.createSignal().
    CollectionChunks._httpUtils = _httpUtils.get();
    CollectionChunks._settingsService = _settingsService.get();
    CollectionChunks._entityParser = _entityParser.get();
    CollectionChunks._signalFactory = _signalFactory.get();
  }
}
