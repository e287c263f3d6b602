/*
 * Lets Dagger's runtime graph both build InAppBrowserFragment instances and inject an existing
 * one's WebViewUtils, ExternalIntentHandler and WebViewClientFactory fields. attach resolves each
 * dependency's binding by its class-name key, and getDependencies reports them. get or
 * injectMembers then takes an instance from each binding and puts it into the fragment's
 * package-private fields. attach has to have run before either get or injectMembers.
 */
package au.com.zaldanor.radps.webview;

import au.com.zaldanor.radps.utils.ExternalIntentHandler;
import au.com.zaldanor.radps.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<InAppBrowserFragment>} implementation which satisfies
 * Dagger's infrastructure requirements to inject dependencies into
 * InAppBrowserFragment
 */
public final class InAppBrowserFragment$$InjectAdapter
        extends Binding<InAppBrowserFragment>
        implements MembersInjector<InAppBrowserFragment>, Provider<InAppBrowserFragment>
{
    private Binding<WebViewUtils> _webViewUtils;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<WebViewClientFactory> _webViewClientFactory;

    public InAppBrowserFragment$$InjectAdapter() {
        // The first argument here is a real provide key, so the graph can hand out fragments under
        // this class name through get. The second key serves members injection, and false means no
        // singleton.
        super(
                "au.com.zaldanor.radps.webview.InAppBrowserFragment",

                "members/au.com.zaldanor.radps.webview.InAppBrowserFragment",
                false,
                InAppBrowserFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        _webViewUtils =
                (Binding<WebViewUtils>)linker.requestBinding(
                        "au.com.zaldanor.radps.web.WebViewUtils",
                        InAppBrowserFragment.class,
                        getClass().getClassLoader());
        _externalIntentHandler =
                (Binding<ExternalIntentHandler>)linker.requestBinding(
                        "au.com.zaldanor.radps.utils.ExternalIntentHandler",
                        InAppBrowserFragment.class,
                        getClass().getClassLoader());
        _webViewClientFactory =
                (Binding<WebViewClientFactory>)linker.requestBinding(
                        "au.com.zaldanor.radps.webview.WebViewClientFactory",
                        InAppBrowserFragment.class,
                        getClass().getClassLoader());
    }

    @Override
    public void getDependencies(
            final Set<Binding<?>> getBindings,
            final Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_webViewUtils);
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_webViewClientFactory);
    }

    @Override
    public InAppBrowserFragment get() {
        // The no-argument constructor runs first, and the binding instances are then assigned over
        // the fields, so the returned fragment holds this graph's dependencies.
        InAppBrowserFragment result = new InAppBrowserFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final InAppBrowserFragment object) {
        object._webViewUtils = _webViewUtils.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._webViewClientFactory = _webViewClientFactory.get();
    }
}
