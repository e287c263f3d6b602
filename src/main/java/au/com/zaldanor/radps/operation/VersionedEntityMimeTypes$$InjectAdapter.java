/*
 * Provides VersionedEntityMimeTypes as a singleton binding. get builds it with the no-argument
 * constructor and injects no members, since the class has no injected fields.
 */
package au.com.zaldanor.radps.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class VersionedEntityMimeTypes$$InjectAdapter extends Binding<VersionedEntityMimeTypes> implements Provider<VersionedEntityMimeTypes> {

	public VersionedEntityMimeTypes$$InjectAdapter() {
		super("au.com.zaldanor.radps.operation.VersionedEntityMimeTypes", "members/au.com.zaldanor.radps.operation.VersionedEntityMimeTypes", IS_SINGLETON, VersionedEntityMimeTypes.class);
	}

	@Override
	public VersionedEntityMimeTypes get() {
		VersionedEntityMimeTypes result = new VersionedEntityMimeTypes();
		return result;
	}

}
