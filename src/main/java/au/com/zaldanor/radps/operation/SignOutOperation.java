/*
 * Signs the user out by calling logout on the authentication provider, which member injection
 * supplies after construction.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignOutOperation extends Operation<Void>
{

	@Inject
	AuthenticationProvider _authenticationProvider;
	
	protected SignOutOperation()
	{
		super(true);
	}
	
	protected void doWork() throws Throwable
	{
		_authenticationProvider.logout();
	}

}
