/*
 * Dagger binding that injects the fields of ArticleUpdateAndDownloadOperationList. attach requests
 * bindings for ArticleViewUtils, OperationFactory and the members of OperationList.
 * getDependencies reports all three as member-injection dependencies. injectMembers assigns the
 * two fields, then hands the object to the OperationList binding for its inherited fields.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.collectionview.controller.ArticleViewUtils;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code ArticleUpdateAndDownloadOperationList}'s members.
 */
public final class ArticleUpdateAndDownloadOperationList$$InjectAdapter extends Binding<ArticleUpdateAndDownloadOperationList> implements MembersInjector<ArticleUpdateAndDownloadOperationList> {
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationList> supertype;

  public ArticleUpdateAndDownloadOperationList$$InjectAdapter() {
    // A null provide key means this binding injects members into an instance built elsewhere and
    // never calls a constructor, which suits a class whose constructor takes per-article
    // arguments.
    super(null, "members/au.com.zaldanor.radps.operation.article.ArticleUpdateAndDownloadOperationList", false, ArticleUpdateAndDownloadOperationList.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is a fully qualified type name that must resolve to a binding when the graph is
    // linked.
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("au.com.zaldanor.radps.collectionview.controller.ArticleViewUtils", ArticleUpdateAndDownloadOperationList.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("au.com.zaldanor.radps.operation.OperationFactory", ArticleUpdateAndDownloadOperationList.class, getClass().getClassLoader());
    supertype = (Binding<OperationList>) linker.requestBinding("members/au.com.zaldanor.radps.operation.OperationList", ArticleUpdateAndDownloadOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleUpdateAndDownloadOperationList object) {
    // The subclass fields come first; supertype injection then fills whatever OperationList itself
    // declares.
    object._articleViewUtils = _articleViewUtils.get();
    object._operationFactory = _operationFactory.get();
    supertype.injectMembers(object);
  }
}
