package au.com.zaldanor.radps.auth;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthenticationHandlerFactory {

	@Inject
	public AuthenticationHandlerFactory() {
	}

    @Inject
    ObjectGraph			_applicationGraph;

    /**
     * Returns a new handler for each fragment, never a shared one.
     */
    public AuthenticationHandler createAuthenticationHandler(NativeAuthenticationFragment authFragment) {

		// The AuthenticationFragment handles authentication requests.
		// We handle the authentication workflow with an auth handler.

		final AuthenticationHandler authHandler = new AuthenticationHandler(authFragment);

		// The handler has no injectable constructor, so its fields are filled from the application
		// graph here. Without this call they stay null.
		_applicationGraph.inject(authHandler);

		return authHandler;

	}

}
