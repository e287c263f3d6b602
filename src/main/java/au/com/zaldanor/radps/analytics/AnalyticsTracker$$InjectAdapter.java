package au.com.zaldanor.radps.analytics;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.utils.AlertUtils;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AnalyticsTracker>} used to inject members into
 * instances of {@code AnalyticsTracker}. Members injection differs
 * from constructor injection in several ways:
 * <ul>
 *   <li>Dependencies are resolved on existing instances rather than constructing new instances.</li>
 *   <li>Supertype members will be injected if requested.</li>
 *   <li>Members injection does not support scoping and hence cannot return a decorated instance.</li>
 * </ul>
 * @see dagger.ObjectGraph#injectStatics()
 * @see dagger.ObjectGraph#inject(Object)
 */
public final class AnalyticsTracker$$InjectAdapter extends Binding<AnalyticsTracker> implements MembersInjector<AnalyticsTracker>, Provider<AnalyticsTracker> {
  private Binding<AlertUtils> _alertUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<DeviceUtils> _deviceUtils;

  public AnalyticsTracker$$InjectAdapter() {
    // The first key is the provide key and the second the members-injection key. true marks the
    // binding as a singleton, matching @Singleton on the class.
    super("au.com.zaldanor.radps.analytics.AnalyticsTracker", "members/au.com.zaldanor.radps.analytics.AnalyticsTracker", true, AnalyticsTracker.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   * @param linker Used to obtain instances that this binding depends on.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified class name of the field's type and must match the key under
    // which that type is bound.
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.AlertUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("au.com.zaldanor.radps.utils.PreferencesService", AnalyticsTracker.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.zaldanor.radps.configuration.SettingsService", AnalyticsTracker.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.NetworkUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.DeviceUtils", AnalyticsTracker.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   * @param getBindings A set of dependencies to be given provider implementations.
   * @param injectMembersBindings A set of dependencies to be given members/instance implementations.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Everything goes into injectMembersBindings and nothing into getBindings, because the
    // constructor takes no arguments.
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_deviceUtils);
  }

  /**
   * Returns a new, fully injected instance of {@code AnalyticsTracker}.
   */
  @Override
  public AnalyticsTracker get() {
    // The constructor takes nothing, so all dependencies are null until injectMembers runs. The
    // constructor must not use them.
    AnalyticsTracker result = new AnalyticsTracker();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   * @param object object to have members injected.
   */
  @Override
  public void injectMembers(AnalyticsTracker object) {
    object._alertUtils = _alertUtils.get();
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._networkUtils = _networkUtils.get();
    object._deviceUtils = _deviceUtils.get();
  }
}
