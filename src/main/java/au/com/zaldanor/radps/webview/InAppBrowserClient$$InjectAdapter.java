/*
 * Lets Dagger's runtime graph fill the NetworkUtils and SharedResourceUtils fields of
 * InAppBrowserClient, whose constructor asks the application graph to inject it. attach resolves
 * each dependency's binding by its class-name key, and getDependencies reports those bindings for
 * linking. injectMembers then assigns an instance from each binding into the client's
 * package-private fields, so attach must come first.
 */
package au.com.zaldanor.radps.webview;

import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<InAppBrowserClient>} implementation which satisfies
 * Dagger's infrastructure requirements to inject dependencies into
 * InAppBrowserClient
 */
public final class InAppBrowserClient$$InjectAdapter
        extends Binding<InAppBrowserClient>
        implements MembersInjector<InAppBrowserClient>
{
    private Binding<NetworkUtils> _networkUtils;
    private Binding<SharedResourceUtils> _sharedResourceUtils;

    public InAppBrowserClient$$InjectAdapter() {
        // With a null provide key the graph can only inject an existing client and never
        // constructs one. That matches a constructor that takes a ContentElement.
        super(

                null,
                "members/au.com.zaldanor.radps.webview.InAppBrowserClient",
                false,
                InAppBrowserClient.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        _networkUtils =
                (Binding<NetworkUtils>)linker.requestBinding(
                        "au.com.zaldanor.radps.utils.NetworkUtils",
                        InAppBrowserClient.class,
                        getClass().getClassLoader());
        _sharedResourceUtils =
                (Binding<SharedResourceUtils>)linker.requestBinding(
                        "au.com.zaldanor.radps.utils.SharedResourceUtils",
                        InAppBrowserClient.class,
                        getClass().getClassLoader());
    }

    @Override
    public void getDependencies(
            final Set<Binding<?>> getBindings,
            final Set<Binding<?>> injectMembersBindings)
    {
        // Both are members-injection dependencies. Nothing goes into getBindings because this
        // adapter has no provide path.
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_sharedResourceUtils);
    }

    @Override
    public void injectMembers(final InAppBrowserClient object) {
        object._networkUtils = _networkUtils.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
    }
}
