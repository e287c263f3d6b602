/*
 * Builds and field-injects the CollectionEvents singleton for the Dagger graph. attach resolves
 * the AnalyticsTracker, ReferralMetrics and SearchEvents bindings through the Linker, and
 * getDependencies reports them. get constructs CollectionEvents and then calls injectMembers,
 * which copies each resolved value into the matching field. attach has to run before get or
 * injectMembers, or those calls dereference null bindings.
 */
package au.com.zaldanor.radps.analytics;

import au.com.zaldanor.radps.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code CollectionEvents}.
 */
public final class CollectionEvents$$InjectAdapter
        extends Binding<CollectionEvents>
        implements MembersInjector<CollectionEvents>, Provider<CollectionEvents> {
    private Binding<ReferralMetrics> _referralMetrics;
    private Binding<SearchEvents> _searchEvents;
    private Binding<AnalyticsTracker> _tracker;

    public CollectionEvents$$InjectAdapter() {
        // The true flag marks the binding as a singleton, so the graph shares one CollectionEvents
        // instance, matching its @Singleton annotation.
        super("au.com.zaldanor.radps.analytics.CollectionEvents", "members/au.com.zaldanor.radps.analytics.CollectionEvents", true, CollectionEvents.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each binding is requested on behalf of CollectionEvents, with this adapter's class
        // loader used to find it.
        _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("au.com.zaldanor.radps.analytics.AnalyticsTracker", CollectionEvents.class, getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("au.com.zaldanor.radps.analytics.metrics.ReferralMetrics", CollectionEvents.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("au.com.zaldanor.radps.analytics.SearchEvents", CollectionEvents.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three dependencies are fields, so they go into injectMembersBindings and getBindings
        // stays unchanged.
        injectMembersBindings.add(_tracker);
        injectMembersBindings.add(_referralMetrics);
        injectMembersBindings.add(_searchEvents);
    }

    @Override
    public CollectionEvents get() {
        // The constructor runs before injection, so it may only set up _collectionMetrics and not
        // touch the injected fields.
        CollectionEvents result = new CollectionEvents();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CollectionEvents object) {
        // A new CollectionEvents can depend on SearchEvents through this field, because the graph
        // resolves it like any other binding.
        object._tracker = _tracker.get();
        object._referralMetrics = _referralMetrics.get();
        object._searchEvents = _searchEvents.get();
    }

}
