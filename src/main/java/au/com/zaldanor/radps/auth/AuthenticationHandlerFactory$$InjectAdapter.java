package au.com.zaldanor.radps.auth;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AuthenticationHandlerFactory>} implementation which satisfies
 * Dagger's infrastructure requirements including: Being a Member Injector -
 * Our binding injects the fields of AuthenticationHandlerFactory, so we
 * implement {@code MembersInjector<AuthenticationHandlerFactory>} directly.
 * Being Provided - We also need to implement
 * {@code Provider<AuthenticationHandlerFactory>} since our graph will vend
 * instances of this.
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements
				MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory> {
	/**
	 * Null until attach runs.
	 */
	private Binding<ObjectGraph>	_applicationGraph;

	/**
	 * Construct a singleton binding keyed on AuthenticationHandlerFactory,
	 * with a reference to {@code AuthenticationHandlerFactory.class} from
	 * which {@code Linker.requestBinding} is able to analyze the
	 * constructors, methods and members of AuthenticationHandlerFactory in
	 * order to build Binding dependencies.
	 */
	public AuthenticationHandlerFactory$$InjectAdapter() {
		// Our key is the AuthenticationHandlerFactory class name.
		super("au.com.zaldanor.radps.auth.AuthenticationHandlerFactory", "members/au.com.zaldanor.radps.auth.AuthenticationHandlerFactory", true,
						AuthenticationHandlerFactory.class);
	}

	/**
	 * Notifies the Binding that we would like to store a reference to a
	 * Binding to use when we inject the object graph. This method will be
	 * called before any call to get on this adapter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Requests the ObjectGraph itself, which the factory uses to inject the handlers it
		// creates.
		_applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", AuthenticationHandlerFactory.class, getClass().getClassLoader());
	}

	/**
	 * This method gets all of the bindings which represent the fields
	 * requiring injection. Since our class implements
	 * {@code MembersInjector<AuthenticationHandlerFactory>} we need to explicitly
	 * add the injected fields.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// This is a members dependency because the graph arrives by field injection, not through
		// the constructor.
		injectMembersBindings.add(_applicationGraph);
	}

	/**
	 * This method is used by the Dagger object graph whenever an instance of
	 * AuthenticationHandlerFactory is requested.
	 */
	@Override
	public AuthenticationHandlerFactory get() {
		// The object is constructed before it is injected, so _applicationGraph is null inside the
		// factory's constructor. The singleton flag passed to super lets the graph reuse this
		// result.
		AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
		injectMembers(result);
		return result;
	}

	/**
	 * Here we implement {@code MembersInjector<AuthenticationHandlerFactory>} by
	 * injecting into any Field with the {@code @Inject} annotation inside
	 * of AuthenticationHandlerFactory.class.
	 */
	@Override
	public void injectMembers(AuthenticationHandlerFactory object) {
		// Gives the factory the graph it later uses in createAuthenticationHandler.
		object._applicationGraph = _applicationGraph.get();
	}

}
