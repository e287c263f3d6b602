package au.com.zaldanor.radps.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<AuthProgressDialogFactory>} implementation which satisfies
 * Dagger's infrastructure requirements including: Being Provided - We need to
 * implement {@code Provider<AuthProgressDialogFactory>} since our graph will
 * vend instances of this.
 */
public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {

	/**
	 * Construct a singleton binding keyed on AuthProgressDialogFactory, with
	 * a reference to {@code AuthProgressDialogFactory.class} from which
	 * {@code Linker.requestBinding} is able to analyze the constructors,
	 * methods and members of AuthProgressDialogFactory in order to build
	 * Binding dependencies.
	 */
	public AuthProgressDialogFactory$$InjectAdapter() {
		// Our key is the AuthProgressDialogFactory class name.
		super("au.com.zaldanor.radps.auth.AuthProgressDialogFactory", "members/au.com.zaldanor.radps.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
	}

	/**
	 * This method is used by the Dagger object graph whenever an instance of
	 * AuthProgressDialogFactory is requested.
	 */
	@Override
	public AuthProgressDialogFactory get() {
		// The class has no injected fields, so no MembersInjector is implemented and the instance
		// is returned straight after construction. The singleton flag passed to super lets the
		// graph keep this one instance.
		AuthProgressDialogFactory result = new AuthProgressDialogFactory();
		return result;
	}
}
