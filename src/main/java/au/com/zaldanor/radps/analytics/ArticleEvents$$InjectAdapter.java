package au.com.zaldanor.radps.analytics;

import au.com.zaldanor.radps.analytics.metrics.ReferralMetrics;
import au.com.zaldanor.radps.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ArticleEvents>} used to inject members into
 * instances of {@code ArticleEvents}. Members injection differs
 * from constructor injection in several ways:
 * <ul>
 *   <li>Dependencies are resolved on existing instances rather than constructing new instances.</li>
 *   <li>Supertype members will be injected if requested.</li>
 *   <li>Members injection does not support scoping and hence cannot return a decorated instance.</li>
 * </ul>
 * @see dagger.ObjectGraph#injectStatics()
 * @see dagger.ObjectGraph#inject(Object)
 */
public final class ArticleEvents$$InjectAdapter extends Binding<ArticleEvents> implements MembersInjector<ArticleEvents>, Provider<ArticleEvents> {
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<AnalyticsTracker> _tracker;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<SettingsService> _settingsService;
  private Binding<SearchEvents> _searchEvents;

  public ArticleEvents$$InjectAdapter() {
    // true marks the binding as a singleton, matching @Singleton on ArticleEvents, so its
    // consumers share one instance.
    super("au.com.zaldanor.radps.analytics.ArticleEvents", "members/au.com.zaldanor.radps.analytics.ArticleEvents", true, ArticleEvents.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   * @param linker Used to obtain instances that this binding depends on.
   */
  @Override
  public void attach(Linker linker) {
    // The request order here differs from the field order, which has no effect. Each key must
    // match the fully qualified name under which the type is bound.
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("au.com.zaldanor.radps.analytics.AnalyticsTracker", ArticleEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("au.com.zaldanor.radps.analytics.CollectionEvents", ArticleEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("au.com.zaldanor.radps.analytics.metrics.ReferralMetrics", ArticleEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("au.com.zaldanor.radps.analytics.SearchEvents", ArticleEvents.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.zaldanor.radps.configuration.SettingsService", ArticleEvents.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   * @param getBindings A set of dependencies to be given provider implementations.
   * @param injectMembersBindings A set of dependencies to be given members/instance implementations.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies are members bindings because the no-argument constructor needs none.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_settingsService);
  }

  /**
   * Returns a new, fully injected instance of {@code ArticleEvents}.
   */
  @Override
  public ArticleEvents get() {
    // The fields stay null until injectMembers runs, so the constructor must not use them.
    ArticleEvents result = new ArticleEvents();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   * @param object object to have members injected.
   */
  @Override
  public void injectMembers(ArticleEvents object) {
    // Each field gets the instance its binding provides. AnalyticsTracker's binding is a
    // singleton, so this is the shared tracker.
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
    object._settingsService = _settingsService.get();
  }
}
