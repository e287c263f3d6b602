/*
 * Fills the two injected fields of DpsWebViewJavascriptInterface for Dagger's runtime graph.
 * attach looks up a binding for each dependency by its class-name key. getDependencies reports
 * those bindings so the graph can link them. injectMembers then takes an instance from each
 * binding and assigns it into the target's package-private fields. attach must run before
 * injectMembers, since the binding fields stay null until then.
 */
package au.com.zaldanor.radps.webview;

import au.com.zaldanor.radps.utils.ExternalIntentHandler;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<DpsWebViewJavascriptInterface>} implementation which satisfies
 * Dagger's infrastructure requirements to inject dependencies into
 * DpsWebViewJavascriptInterface
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter
        extends Binding<DpsWebViewJavascriptInterface>
        implements MembersInjector<DpsWebViewJavascriptInterface>
{
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<ThreadUtils> _threadUtils;

    public DpsWebViewJavascriptInterface$$InjectAdapter() {
        // A null provide key means this binding can only inject members into an existing object
        // and never creates one. The graph looks it up by the members key, and false marks it as
        // not a singleton.
        super(

                null,
                "members/au.com.zaldanor.radps.webview.DpsWebViewJavascriptInterface",
                false,
                DpsWebViewJavascriptInterface.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        _externalIntentHandler =
                (Binding<ExternalIntentHandler>)linker.requestBinding(
                        "au.com.zaldanor.radps.utils.ExternalIntentHandler",
                        DpsWebViewJavascriptInterface.class,
                        getClass().getClassLoader());
        _threadUtils =
                (Binding<ThreadUtils>)linker.requestBinding(
                        "au.com.zaldanor.radps.utils.concurrent.ThreadUtils",
                        DpsWebViewJavascriptInterface.class,
                        getClass().getClassLoader());
    }

    @Override
    public void getDependencies(
            final Set<Binding<?>> getBindings,
            final Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(final DpsWebViewJavascriptInterface object) {
        object._externalIntentHandler = _externalIntentHandler.get();
        object._threadUtils = _threadUtils.get();
    }
}
