/*
 * Binding that only injects members into OverlayTracker: it resolves AnalyticsTracker through the
 * Linker and assigns it to the _tracker field.
 */
package au.com.zaldanor.radps.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code OverlayTracker}.
 */
public final class OverlayTracker$$InjectAdapter
    extends Binding<OverlayTracker>
    implements MembersInjector<OverlayTracker> {
  private Binding<AnalyticsTracker> _tracker;

  public OverlayTracker$$InjectAdapter() {
    // The provide key is null and the singleton flag is false because the graph never constructs
    // OverlayTracker; it only fills in the fields of instances made elsewhere.
    super(null, "members/au.com.zaldanor.radps.analytics.OverlayTracker", false, OverlayTracker.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("au.com.zaldanor.radps.analytics.AnalyticsTracker", OverlayTracker.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
  }

  @Override
  public void injectMembers(OverlayTracker object) {
    // Fails with a null binding if attach has not run first.
    object._tracker = _tracker.get();
  }

}
