/*
 * Dagger binding that injects the fields of ArticleSharedResourcesDownloadOperationList. attach
 * looks up the OperationFactory binding and the members binding of OperationList, and
 * getDependencies reports both. injectMembers sets _operationFactory, then lets the OperationList
 * binding inject the inherited fields.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code ArticleSharedResourcesDownloadOperationList}'s members.
 */
public final class ArticleSharedResourcesDownloadOperationList$$InjectAdapter extends Binding<ArticleSharedResourcesDownloadOperationList> implements MembersInjector<ArticleSharedResourcesDownloadOperationList> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationList> supertype;

  public ArticleSharedResourcesDownloadOperationList$$InjectAdapter() {
    // Passing null as the provide key means this binding only injects members into an existing
    // instance and never constructs one; instances are built with their own constructor arguments.
    super(null, "members/au.com.zaldanor.radps.operation.article.ArticleSharedResourcesDownloadOperationList", false, ArticleSharedResourcesDownloadOperationList.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("au.com.zaldanor.radps.operation.OperationFactory", ArticleSharedResourcesDownloadOperationList.class, getClass().getClassLoader());
    supertype = (Binding<OperationList>) linker.requestBinding("members/au.com.zaldanor.radps.operation.OperationList", ArticleSharedResourcesDownloadOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleSharedResourcesDownloadOperationList object) {
    // The class's own field is assigned first, then the supertype binding handles what
    // OperationList declares.
    object._operationFactory = _operationFactory.get();
    supertype.injectMembers(object);
  }
}
