/*
 * Builds and field-injects BannerEvents for the Dagger object graph. attach asks the Linker for
 * the AnalyticsTracker, CollectionEvents and ReferralMetrics bindings. getDependencies reports
 * those bindings to the graph, get creates a BannerEvents with its no-argument constructor, and
 * injectMembers copies each resolved value into the matching package-private field. attach must
 * run before get or injectMembers, because until then the binding fields are null.
 */
package au.com.zaldanor.radps.analytics;

import au.com.zaldanor.radps.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code BannerEvents}.
 */
public final class BannerEvents$$InjectAdapter
    extends Binding<BannerEvents>
    implements MembersInjector<BannerEvents>, Provider<BannerEvents> {
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<AnalyticsTracker> _tracker;

  public BannerEvents$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, a singleton flag set to true
    // (matching @Singleton on BannerEvents) and the class that needs the binding.
    super("au.com.zaldanor.radps.analytics.BannerEvents", "members/au.com.zaldanor.radps.analytics.BannerEvents", true, BannerEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("au.com.zaldanor.radps.analytics.AnalyticsTracker", BannerEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("au.com.zaldanor.radps.analytics.CollectionEvents", BannerEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("au.com.zaldanor.radps.analytics.metrics.ReferralMetrics", BannerEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are field dependencies, not constructor arguments, so they go into
    // injectMembersBindings and getBindings is left unchanged.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override
  public BannerEvents get() {
    BannerEvents result = new BannerEvents();
    // The no-argument constructor runs first, then the fields are filled, so the constructor
    // itself cannot use the injected fields.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BannerEvents object) {
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
