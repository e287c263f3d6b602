package au.com.zaldanor.radps.auth;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<AuthenticationHandler>} implementation which satisfies
 * Dagger's infrastructure requirements including: Being a Member Injector -
 * Our binding injects the fields of AuthenticationHandler, so we implement
 * {@code MembersInjector<AuthenticationHandler>} directly.
 */
public final class AuthenticationHandler$$InjectAdapter extends Binding<AuthenticationHandler> implements MembersInjector<AuthenticationHandler> {
	/**
	 * These stay null until attach runs.
	 */
	private Binding<AuthenticationModel>	_authenticationModel;

	private Binding<ThreadUtils>			_threadUtils;

	private Binding<SettingsService>		_settingsService;

	/**
	 * Members-only binding: AuthenticationHandler has no injectable constructor.
	 */
	public AuthenticationHandler$$InjectAdapter() {
		// The null provide key and the false singleton flag make this a members-only binding. The
		// graph cannot create AuthenticationHandler and can only inject an instance built
		// elsewhere, as AuthenticationHandlerFactory does.
		super(null, "members/au.com.zaldanor.radps.auth.AuthenticationHandler", false, AuthenticationHandler.class);
	}

	/**
	 * Notifies the Binding that we would like to store a reference to a
	 * Binding to use when we inject the object graph. This method will be
	 * called before any call to get on this adapter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Each key is a plain string that must equal the fully qualified name its type is bound
		// under. A mismatch surfaces only at link time.
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.concurrent.ThreadUtils", AuthenticationHandler.class, getClass()
						.getClassLoader());
		_authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("au.com.zaldanor.radps.auth.AuthenticationModel", AuthenticationHandler.class,
						getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.zaldanor.radps.configuration.SettingsService", AuthenticationHandler.class,
						getClass().getClassLoader());
	}

	/**
	 * This method gets all of the bindings which represent the fields
	 * requiring injection. Since our class implements
	 * {@code MembersInjector<AuthenticationHandler>} we need to explicitly add
	 * the injected fields.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three are members dependencies because the handler's constructor takes only the
		// fragment, which the graph does not supply.
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_authenticationModel);
		injectMembersBindings.add(_settingsService);
	}

	/**
	 * Here we implement {@code MembersInjector<AuthenticationHandler>} by
	 * injecting into any Field with the {@code @Inject} annotation inside of
	 * AuthenticationHandler.class.
	 */
	@Override
	public void injectMembers(AuthenticationHandler object) {
		// Runs only after attach, and overwrites whatever the fields held before.
		object._threadUtils = _threadUtils.get();
		object._authenticationModel = _authenticationModel.get();
		object._settingsService = _settingsService.get();
	}

}
