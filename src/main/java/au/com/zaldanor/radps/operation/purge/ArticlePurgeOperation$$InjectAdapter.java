package au.com.zaldanor.radps.operation.purge;

import au.com.zaldanor.radps.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger adapter for au.com.zaldanor.radps.operation.purge.ArticlePurgeOperation.
 */
public final class ArticlePurgeOperation$$InjectAdapter
	extends Binding<ArticlePurgeOperation>
	implements MembersInjector<ArticlePurgeOperation>
{
	private Binding<FileUtils> _fileUtils;
	private Binding<AbstractPurgeOperation> supertype;

	/** Creates a new InjectAdapter. */
	public ArticlePurgeOperation$$InjectAdapter() {
		// Members-only binding with no provide key, so Dagger can fill fields of an existing
		// instance but cannot construct one.
		super(null, "members/au.com.zaldanor.radps.operation.purge.ArticlePurgeOperation", false, ArticlePurgeOperation.class);
	}

	/** Requests the bindings this adapter depends on. */
	@Override
	public void attach(Linker linker) {
		// The key must match the fully qualified name of FileUtils, or linking fails.
		_fileUtils = (Binding<FileUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.FileUtils", ArticlePurgeOperation.class, getClass().getClassLoader());
		// The supertype binding may have no injections of its own.
		supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.purge.AbstractPurgeOperation", ArticlePurgeOperation.class, getClass().getClassLoader(), false, true);
	}

	/** Adds the bindings needed for member injection to the given set. */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(supertype);
	}

	/** Injects the members of the given object. */
	@Override
	public void injectMembers(ArticlePurgeOperation object) {
		// This class's field is set first, then the supertype's members.
		object._fileUtils = _fileUtils.get();
		supertype.injectMembers(object);
	}
}
