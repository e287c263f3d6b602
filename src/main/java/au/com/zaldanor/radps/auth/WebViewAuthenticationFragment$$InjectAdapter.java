/*
 * Dagger binding for WebViewAuthenticationFragment that both creates the fragment and fills its
 * six injected fields. attach looks up each dependency by its fully qualified type name through
 * the Linker. getDependencies reports those same bindings as members-injection dependencies. get
 * and injectMembers then read one value from each binding. attach must run before getDependencies,
 * get or injectMembers, because until then every binding field is null.
 */
package au.com.zaldanor.radps.auth;

import au.com.zaldanor.radps.analytics.AnalyticsTracker;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.HttpUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WebViewAuthenticationFragment$$InjectAdapter extends Binding<WebViewAuthenticationFragment>
    implements Provider<WebViewAuthenticationFragment>, MembersInjector<WebViewAuthenticationFragment> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<HttpUtils> _httpUtils;

  public WebViewAuthenticationFragment$$InjectAdapter() {
    // The first key is the type's provide key and the second its members-injection key. false
    // marks the binding as not a singleton, so each get call builds a new fragment. The class
    // argument names who requires these bindings.
    super("au.com.zaldanor.radps.auth.WebViewAuthenticationFragment", "members/au.com.zaldanor.radps.auth.WebViewAuthenticationFragment", false, WebViewAuthenticationFragment.class);
  }

  /**
   * Used internally by Dagger to inject the dependencies of the injectable type.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each request names the fragment class as the requester and resolves the key with this
    // adapter's class loader. The cast is unchecked because requestBinding returns a wildcard
    // binding.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("au.com.zaldanor.radps.entitlement.EntitlementService", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.DeviceUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("au.com.zaldanor.radps.analytics.AnalyticsTracker", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("au.com.zaldanor.radps.web.WebViewUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.HttpUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger to inject the dependencies of dependent types.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members-injection set and none into getBindings, because the fragment
    // receives them through fields rather than constructor parameters.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_httpUtils);
  }

  @Override
  public WebViewAuthenticationFragment get() {
    // The fragment is built with its no-argument constructor, and its fields are filled
    // afterwards.
    WebViewAuthenticationFragment result = new WebViewAuthenticationFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WebViewAuthenticationFragment object) {
    // These writes go straight to the fragment's package-private fields, so this adapter has to
    // stay in the fragment's package.
    object._entitlementService = _entitlementService.get();
    object._deviceUtils = _deviceUtils.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._webViewUtils = _webViewUtils.get();
    object._executor = _executor.get();
    object._httpUtils = _httpUtils.get();
  }
}
