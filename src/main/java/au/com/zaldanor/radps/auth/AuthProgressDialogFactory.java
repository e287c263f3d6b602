/*
 * Dagger singleton, built through its injectable constructor, that returns a new
 * AuthProgressDialog on each call.
 */
package au.com.zaldanor.radps.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthProgressDialogFactory {
    
	@Inject
	public AuthProgressDialogFactory() {
	}
	
    public AuthProgressDialog createAuthProgressDialog() {
        return new AuthProgressDialog();
    }
}
