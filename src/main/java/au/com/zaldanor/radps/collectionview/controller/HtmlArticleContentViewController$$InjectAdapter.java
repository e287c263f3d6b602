/*
 * Injects an HtmlArticleContentViewController in two layers: first the content factory and article
 * view helpers that the class declares itself, then the fields of
 * AbstractArticleContentViewController through a separate members binding. attach resolves all
 * three bindings, getDependencies reports them to the linker, and injectMembers fills the object,
 * so attach must come first.
 */
package au.com.zaldanor.radps.collectionview.controller;

import au.com.zaldanor.radps.content.ContentFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlArticleContentViewController$$InjectAdapter extends Binding<HtmlArticleContentViewController> implements MembersInjector<HtmlArticleContentViewController> {
  private Binding<ContentFactory> _contentFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<AbstractArticleContentViewController> supertype;

  public HtmlArticleContentViewController$$InjectAdapter() {
    super(null, "members/au.com.zaldanor.radps.collectionview.controller.HtmlArticleContentViewController", false, HtmlArticleContentViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentFactory = (Binding<ContentFactory>)linker.requestBinding("au.com.zaldanor.radps.content.ContentFactory", HtmlArticleContentViewController.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("au.com.zaldanor.radps.collectionview.controller.ArticleViewUtils", HtmlArticleContentViewController.class, getClass().getClassLoader());
    // The parent is requested by its "members/" key, which returns a binding that injects fields
    // rather than supplying an instance. The two trailing flags are passed along to the linker
    // with this request.
    supertype = (Binding<AbstractArticleContentViewController>)linker.requestBinding("members/au.com.zaldanor.radps.collectionview.controller.AbstractArticleContentViewController", HtmlArticleContentViewController.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlArticleContentViewController object) {
    object._contentFactory = _contentFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    // Runs after the subclass's own fields are set, so the parent class's injected fields are
    // filled last on the same object.
    supertype.injectMembers(object);
  }
}
