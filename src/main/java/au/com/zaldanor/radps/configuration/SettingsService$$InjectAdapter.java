/*
 * Supplies SettingsService instances to the Dagger object graph. attach asks the linker for one
 * binding for each of the seven constructor dependencies, and getDependencies reports those same
 * bindings so the graph can link and check them. get then reads each binding and passes the values
 * to the constructor. attach has to run before get or getDependencies, because the fields stay
 * null until it does.
 */
package au.com.zaldanor.radps.configuration;

import au.com.zaldanor.radps.utils.BackdoorUtils;
import au.com.zaldanor.radps.utils.HttpUtils;
import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.PreferencesService;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This class is a Dagger generated class.
 */
public final class SettingsService$$InjectAdapter extends Binding<SettingsService> implements Provider<SettingsService> {
  /**
   * Each field holds the binding for one SettingsService constructor parameter and is filled only
   * by attach.
   */
  private Binding<LocalSettingsReader> localSettingsReader;
  private Binding<BackgroundExecutor> backgroundExecutor;
  private Binding<NetworkUtils> networkUtils;
  private Binding<BackdoorUtils> backdoorUtils;
  private Binding<ConfigurationService> configurationService;
  private Binding<HttpUtils> httpUtils;
  private Binding<PreferencesService> preferencesService;

  public SettingsService$$InjectAdapter() {
    // The two key strings are the key this binding provides and its members-injection key, and the
    // true argument marks the binding as a singleton, matching the @Singleton annotation on
    // SettingsService.
    super("au.com.zaldanor.radps.configuration.SettingsService", "members/au.com.zaldanor.radps.configuration.SettingsService", true, SettingsService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified class name of the dependency, and SettingsService.class is
    // passed as the class that needs it, so lookup failures can name the requester.
    localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("au.com.zaldanor.radps.configuration.LocalSettingsReader", SettingsService.class, getClass().getClassLoader());
    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor", SettingsService.class, getClass().getClassLoader());
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.NetworkUtils", SettingsService.class, getClass().getClassLoader());
    backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.BackdoorUtils", SettingsService.class, getClass().getClassLoader());
    configurationService = (Binding<ConfigurationService>) linker.requestBinding("au.com.zaldanor.radps.configuration.ConfigurationService", SettingsService.class, getClass().getClassLoader());
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.HttpUtils", SettingsService.class, getClass().getClassLoader());
    preferencesService = (Binding<PreferencesService>) linker.requestBinding("au.com.zaldanor.radps.utils.PreferencesService", SettingsService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only getBindings is filled; injectMembersBindings stays empty because every dependency
    // arrives through the constructor and none through injected fields.
    getBindings.add(localSettingsReader);
    getBindings.add(backgroundExecutor);
    getBindings.add(networkUtils);
    getBindings.add(backdoorUtils);
    getBindings.add(configurationService);
    getBindings.add(httpUtils);
    getBindings.add(preferencesService);
  }

  @Override
  public SettingsService get() {
    // The binding values are passed in the order of the SettingsService constructor parameters,
    // and each call builds a new object; keeping a single instance is left to the singleton flag
    // given above.
    SettingsService result = new SettingsService(localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get(), backdoorUtils.get(), configurationService.get(), httpUtils.get(), preferencesService.get());
    return result;
  }
}
