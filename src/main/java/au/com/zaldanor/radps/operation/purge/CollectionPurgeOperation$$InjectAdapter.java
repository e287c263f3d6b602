package au.com.zaldanor.radps.operation.purge;

import au.com.zaldanor.radps.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger adapter for au.com.zaldanor.radps.operation.purge.CollectionPurgeOperation.
 */
public final class CollectionPurgeOperation$$InjectAdapter
	extends Binding<CollectionPurgeOperation>
	implements MembersInjector<CollectionPurgeOperation>
{
	private Binding<FileUtils> _fileUtils;
	private Binding<AbstractPurgeOperation> supertype;

	/** Creates a new InjectAdapter. */
	public CollectionPurgeOperation$$InjectAdapter() {
		super(null, "members/au.com.zaldanor.radps.operation.purge.CollectionPurgeOperation", false, CollectionPurgeOperation.class);
	}

	/** Requests the bindings this adapter depends on. */
	@Override
	public void attach(Linker linker) {
		_fileUtils = (Binding<FileUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.FileUtils", CollectionPurgeOperation.class, getClass().getClassLoader());
		supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.purge.AbstractPurgeOperation", CollectionPurgeOperation.class, getClass().getClassLoader(), false, true);
	}

	/** Adds the bindings needed for member injection to the given set. */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(supertype);
	}

	/** Injects the members of the given object. */
	@Override
	public void injectMembers(CollectionPurgeOperation object) {
		object._fileUtils = _fileUtils.get();
		supertype.injectMembers(object);
	}
}
