/*
 * Member-injection binding for the abstract article download operation. attach resolves the
 * logging service binding and the FileListDownloadOperation members binding, and getDependencies
 * reports both. injectMembers sets the logging field and then hands the object to the superclass
 * binding so that inherited injected fields are filled too. attach must precede injectMembers.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.logging.LoggingService;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractArticleDownloadOperation$$InjectAdapter extends Binding<AbstractArticleDownloadOperation> implements MembersInjector<AbstractArticleDownloadOperation> {

	private Binding<LoggingService> _loggingService;
	private Binding<FileListDownloadOperation> supertype;

	public AbstractArticleDownloadOperation$$InjectAdapter() {
		// There is no provide key and the class is abstract, so this binding never constructs an
		// instance.
		super(null, "members/au.com.zaldanor.radps.operation.article.AbstractArticleDownloadOperation", NOT_SINGLETON, AbstractArticleDownloadOperation.class);
	}

	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		_loggingService = (Binding<LoggingService>)linker.requestBinding("au.com.zaldanor.radps.logging.LoggingService", AbstractArticleDownloadOperation.class, getClass().getClassLoader());
		supertype = (Binding<FileListDownloadOperation>)linker.requestBinding("members/au.com.zaldanor.radps.operation.FileListDownloadOperation", AbstractArticleDownloadOperation.class, getClass().getClassLoader(), false, true);
	}

	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_loggingService);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(AbstractArticleDownloadOperation object) {
		object._loggingService = _loggingService.get();
		supertype.injectMembers(object);
	}

}
