/*
 * Signs in by passing the stored username and password to the injected authentication provider
 * when the operation runs.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignInOperation extends Operation<Void>
{
	
	@Inject
	AuthenticationProvider _authenticationProvider;
	private final String _username;
	private final String _password;
	
	protected SignInOperation(String username, String password)
	{
		super(true);
		
		_username = username;
		_password = password;
		// Set after the superclass constructor returns, so this operation reports itself as
		// cancelable.
		_isCancelable = true;
	}
	
	protected void doWork() throws Throwable
	{
		_authenticationProvider.authenticate(_username, _password, null);
	}
	
}
