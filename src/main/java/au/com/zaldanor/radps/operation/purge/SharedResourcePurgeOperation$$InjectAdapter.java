package au.com.zaldanor.radps.operation.purge;

import au.com.zaldanor.radps.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger adapter for au.com.zaldanor.radps.operation.purge.SharedResourcePurgeOperation.
 */
public final class SharedResourcePurgeOperation$$InjectAdapter
	extends Binding<SharedResourcePurgeOperation>
	implements MembersInjector<SharedResourcePurgeOperation>
{
	private Binding<FileUtils> _fileUtils;
	private Binding<AbstractPurgeOperation> supertype;

	/** Creates a new InjectAdapter. */
	public SharedResourcePurgeOperation$$InjectAdapter() {
		// No provide key: instances are made elsewhere and this adapter only injects their fields.
		super(null, "members/au.com.zaldanor.radps.operation.purge.SharedResourcePurgeOperation", false, SharedResourcePurgeOperation.class);
	}

	/** Requests the bindings this adapter depends on. */
	@Override
	public void attach(Linker linker) {
		// Looked up by fully qualified name, so renaming or moving FileUtils breaks this link.
		_fileUtils = (Binding<FileUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.FileUtils", SharedResourcePurgeOperation.class, getClass().getClassLoader());
		// Requested so the supertype's members are injected too, even though it may declare none.
		supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.purge.AbstractPurgeOperation", SharedResourcePurgeOperation.class, getClass().getClassLoader(), false, true);
	}

	/** Adds the bindings needed for member injection to the given set. */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both are needed only for member injection; nothing is added to getBindings.
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(supertype);
	}

	/** Injects the members of the given object. */
	@Override
	public void injectMembers(SharedResourcePurgeOperation object) {
		// This class's field is set before the supertype's members are injected.
		object._fileUtils = _fileUtils.get();
		supertype.injectMembers(object);
	}
}
