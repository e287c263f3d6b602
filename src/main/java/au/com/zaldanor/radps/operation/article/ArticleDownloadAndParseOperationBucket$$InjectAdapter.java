/*
 * Lets Dagger inject the operation factory into an ArticleDownloadAndParseOperationBucket built
 * elsewhere, along the same attach, getDependencies and injectMembers path. attach must run first
 * so that the two binding fields are not null when injectMembers reads them.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.operation.OperationBucket;
import au.com.zaldanor.radps.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} implementation used by Dagger to perform
 * members injection ceremony.
 */
public final class ArticleDownloadAndParseOperationBucket$$InjectAdapter extends Binding<ArticleDownloadAndParseOperationBucket> implements MembersInjector<ArticleDownloadAndParseOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public ArticleDownloadAndParseOperationBucket$$InjectAdapter() {
    super(null, "members/au.com.zaldanor.radps.operation.article.ArticleDownloadAndParseOperationBucket", false, ArticleDownloadAndParseOperationBucket.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("au.com.zaldanor.radps.operation.OperationFactory", ArticleDownloadAndParseOperationBucket.class, getClass().getClassLoader());
    // The members key requests the injector for OperationBucket's own fields. The false flag lets
    // this link even if OperationBucket declares no injected fields, and the true flag marks it as
    // a library binding.
    supertype = (Binding<OperationBucket>) linker.requestBinding("members/au.com.zaldanor.radps.operation.OperationBucket", ArticleDownloadAndParseOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleDownloadAndParseOperationBucket object) {
    object._operationFactory = _operationFactory.get();
    // Superclass fields are injected after this class's own field, on the same object.
    supertype.injectMembers(object);
  }
}
