/*
 * Builds and field-injects the SearchEvents singleton for the Dagger graph. attach resolves the
 * AnalyticsTracker and ReferralMetrics bindings, and getDependencies reports them. get constructs
 * SearchEvents and runs injectMembers to fill its two fields. attach must come before get or
 * injectMembers.
 */
package au.com.zaldanor.radps.analytics;

import au.com.zaldanor.radps.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code SearchEvents}.
 */
public final class SearchEvents$$InjectAdapter
    extends Binding<SearchEvents>
    implements MembersInjector<SearchEvents>, Provider<SearchEvents> {
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<AnalyticsTracker> _tracker;

  public SearchEvents$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching @Singleton, so every injection
    // point receives the same SearchEvents.
    super("au.com.zaldanor.radps.analytics.SearchEvents", "members/au.com.zaldanor.radps.analytics.SearchEvents", true, SearchEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("au.com.zaldanor.radps.analytics.AnalyticsTracker", SearchEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("au.com.zaldanor.radps.analytics.metrics.ReferralMetrics", SearchEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are fields, so only injectMembersBindings gets them.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override
  public SearchEvents get() {
    // The constructor runs before injection, so it may only create _searchMetrics.
    SearchEvents result = new SearchEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SearchEvents object) {
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
