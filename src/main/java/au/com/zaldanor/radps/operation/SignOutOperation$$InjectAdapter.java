/*
 * Both constructs and injects SignOutOperation. get calls the no-argument constructor and then
 * injectMembers, which sets the authentication provider and runs the Operation members binding.
 * attach must run first so that both bindings are resolved, and getDependencies lists them for the
 * graph.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SignOutOperation$$InjectAdapter extends Binding<SignOutOperation> implements MembersInjector<SignOutOperation>, Provider<SignOutOperation> {

	private Binding<AuthenticationProvider> _authenticationProvider;
	private Binding<Operation> supertype;

	public SignOutOperation$$InjectAdapter() {
		// Unlike the sign-in binding, a non-null provide key lets SignOutOperation be requested
		// directly, and NOT_SINGLETON makes each get build a new instance.
		super("au.com.zaldanor.radps.operation.SignOutOperation", "members/au.com.zaldanor.radps.operation.SignOutOperation", NOT_SINGLETON, SignOutOperation.class);
	}

	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		_authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("au.com.zaldanor.radps.auth.AuthenticationProvider", SignOutOperation.class, getClass().getClassLoader());
		supertype = (Binding<Operation>)linker.requestBinding("members/au.com.zaldanor.radps.operation.Operation", SignOutOperation.class, getClass().getClassLoader(), false, true);
	}

	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_authenticationProvider);
		injectMembersBindings.add(supertype);
	}

	@Override
	public SignOutOperation get() {
		SignOutOperation result = new SignOutOperation();
		// Injection happens after construction, so the constructor cannot use the provider field.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SignOutOperation object) {
		object._authenticationProvider = _authenticationProvider.get();
		supertype.injectMembers(object);
	}

}
