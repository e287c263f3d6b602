/*
 * Member-injection binding for SignInOperation. attach looks up the authentication provider
 * binding and the Operation members binding, and getDependencies reports both to the graph.
 * injectMembers assigns the provider field before delegating to the superclass binding, so attach
 * must have run first.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SignInOperation$$InjectAdapter extends Binding<SignInOperation> implements MembersInjector<SignInOperation> {

	private Binding<AuthenticationProvider> _authenticationProvider;
	private Binding<Operation> supertype;

	public SignInOperation$$InjectAdapter() {
		// With a null provide key this binding only injects members, so instances must come from
		// the two-argument constructor.
		super(null, "members/au.com.zaldanor.radps.operation.SignInOperation", NOT_SINGLETON, SignInOperation.class);
	}

	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		_authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("au.com.zaldanor.radps.auth.AuthenticationProvider", SignInOperation.class, getClass().getClassLoader());
		supertype = (Binding<Operation>)linker.requestBinding("members/au.com.zaldanor.radps.operation.Operation", SignInOperation.class, getClass().getClassLoader(), false, true);
	}

	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_authenticationProvider);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(SignInOperation object) {
		object._authenticationProvider = _authenticationProvider.get();
		supertype.injectMembers(object);
	}

}
