/*
 * Lets Dagger fill the injected fields of an ArticleDownloadAndParseOperation that other code has
 * already built. attach resolves the executor binding and the superclass members binding,
 * getDependencies reports both, and injectMembers sets the executor and then hands the same object
 * to the superclass adapter. attach has to run before injectMembers, because both binding fields
 * stay null until then.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} implementation used by Dagger to perform
 * members injection ceremony.
 */
public final class ArticleDownloadAndParseOperation$$InjectAdapter extends Binding<ArticleDownloadAndParseOperation> implements MembersInjector<ArticleDownloadAndParseOperation> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<AbstractArticleDownloadOperation> supertype;

  public ArticleDownloadAndParseOperation$$InjectAdapter() {
    // A null provide key means this binding only injects members of an existing object and cannot
    // create instances; it is not a singleton.
    super(null, "members/au.com.zaldanor.radps.operation.article.ArticleDownloadAndParseOperation", false, ArticleDownloadAndParseOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor", ArticleDownloadAndParseOperation.class, getClass().getClassLoader());
    supertype = (Binding<AbstractArticleDownloadOperation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.article.AbstractArticleDownloadOperation", ArticleDownloadAndParseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleDownloadAndParseOperation object) {
    object._executor = _executor.get();
    supertype.injectMembers(object);
  }
}
