/*
 * Supplies Dagger with the member-injection binding for RefreshOffersOperation. attach resolves
 * the entitlement service binding and the Operation members binding through the linker, and
 * getDependencies reports both. injectMembers sets the field and then delegates to the Operation
 * binding, so attach must run before it because both bindings start null.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RefreshOffersOperation$$InjectAdapter extends Binding<RefreshOffersOperation> implements MembersInjector<RefreshOffersOperation> {

	private Binding<EntitlementService> _entitlementService;
	private Binding<Operation> supertype;

	public RefreshOffersOperation$$InjectAdapter() {
		// The null provide key means this binding only injects members and never constructs an
		// instance, which fits a constructor that needs a content element.
		super(null, "members/au.com.zaldanor.radps.operation.RefreshOffersOperation", NOT_SINGLETON, RefreshOffersOperation.class);
	}

	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		_entitlementService = (Binding<EntitlementService>)linker.requestBinding("au.com.zaldanor.radps.entitlement.EntitlementService", RefreshOffersOperation.class, getClass().getClassLoader());
		supertype = (Binding<Operation>)linker.requestBinding("members/au.com.zaldanor.radps.operation.Operation", RefreshOffersOperation.class, getClass().getClassLoader(), false, true);
	}

	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(RefreshOffersOperation object) {
		object._entitlementService = _entitlementService.get();
		supertype.injectMembers(object);
	}

}
