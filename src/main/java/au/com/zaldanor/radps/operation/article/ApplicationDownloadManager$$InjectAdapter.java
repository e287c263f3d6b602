/*
 * Supplies ApplicationDownloadManager instances to the Dagger object graph through constructor
 * injection. The linker calls attach to resolve the three constructor arguments, getDependencies
 * reports them so the graph can be checked, and get builds a manager from their current values.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.collectionview.pinning.PinManager;
import au.com.zaldanor.radps.operation.prefetch.PrefetchManager;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ApplicationDownloadManager>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the constructor {@link ApplicationDownloadManager#ApplicationDownloadManager}
 * </ul>
 */
public final class ApplicationDownloadManager$$InjectAdapter extends Binding<ApplicationDownloadManager> implements Provider<ApplicationDownloadManager> {
  private Binding<ThreadUtils> threadUtils;
  private Binding<PinManager> pinManager;
  private Binding<PrefetchManager> prefetchManager;

  public ApplicationDownloadManager$$InjectAdapter() {
    // Uses the class's fully qualified name as both the provision key and the members key, and the
    // true flag marks the binding as a singleton, matching the class annotation.
    super("au.com.zaldanor.radps.operation.article.ApplicationDownloadManager", "members/au.com.zaldanor.radps.operation.article.ApplicationDownloadManager", true, ApplicationDownloadManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each dependency is looked up by type name, and until attach runs these fields are null, so
    // get would fail.
    threadUtils = (Binding<ThreadUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.concurrent.ThreadUtils", ApplicationDownloadManager.class, getClass().getClassLoader());
    pinManager = (Binding<PinManager>) linker.requestBinding("au.com.zaldanor.radps.collectionview.pinning.PinManager", ApplicationDownloadManager.class, getClass().getClassLoader());
    prefetchManager = (Binding<PrefetchManager>) linker.requestBinding("au.com.zaldanor.radps.operation.prefetch.PrefetchManager", ApplicationDownloadManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are constructor arguments, so nothing is added to injectMembersBindings.
    getBindings.add(threadUtils);
    getBindings.add(pinManager);
    getBindings.add(prefetchManager);
  }

  @Override
  public ApplicationDownloadManager get() {
    // Argument order must match the constructor: thread helper, pin manager, prefetch manager.
    ApplicationDownloadManager result = new ApplicationDownloadManager(threadUtils.get(), pinManager.get(), prefetchManager.get());
    return result;
  }

}
