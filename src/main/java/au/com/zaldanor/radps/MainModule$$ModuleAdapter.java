/*
 * Tells Dagger's object graph what MainModule offers. The constructor hands the ModuleAdapter base
 * three lists: the classes the graph may inject, the two classes whose static fields it fills, and
 * the included modules (none). When the graph is built, getBindings registers one provides binding
 * per @Provides method; each binding holds the module instance and forwards get() to its method.
 * Every key here is a plain type or class name string. A renamed class or method must therefore be
 * renamed here too, or the lookup no longer matches.
 */
package au.com.zaldanor.radps;

import android.content.Context;

import au.com.zaldanor.radps.model.CollectionChunks;
import au.com.zaldanor.radps.model.PagedChunk;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.ObjectGraph;
import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Written by hand in the form of a Dagger generated class: Dagger 1 loads a module only through its adapter.
 */
public final class MainModule$$ModuleAdapter extends ModuleAdapter<MainModule> {
  private static final String[] INJECTS = {
      "members/au.com.zaldanor.radps.analytics.AnalyticsTracker",
      "members/au.com.zaldanor.radps.analytics.ArticleEvents",
      "members/au.com.zaldanor.radps.analytics.CollectionEvents",
      "members/au.com.zaldanor.radps.analytics.OverlayTracker",
      "members/au.com.zaldanor.radps.auth.AuthenticationHandler",
      "members/au.com.zaldanor.radps.auth.AuthenticationModel",
      "members/au.com.zaldanor.radps.auth.NativeAuthenticationFragment",
      "members/au.com.zaldanor.radps.auth.WebViewAuthenticationFragment",
      "members/au.com.zaldanor.radps.collectionview.controller.CollectionViewController",
      "members/au.com.zaldanor.radps.collectionview.controller.FixedLayoutArticleContentViewController",
      "members/au.com.zaldanor.radps.collectionview.controller.HtmlArticleContentViewController",
      "members/au.com.zaldanor.radps.collectionview.controller.PdfFitWidthArticleContentViewController",
      "members/au.com.zaldanor.radps.collectionview.controller.ViewControllerFactory",
      "members/au.com.zaldanor.radps.collectionview.paywall.PaywallDialogFragment",
      "members/au.com.zaldanor.radps.collectionview.pinning.PinCollectionDialogFragment",
      "members/au.com.zaldanor.radps.configuration.SettingsService",
      "members/au.com.zaldanor.radps.downloadmanager.DpsDownloadManager",
      "members/au.com.zaldanor.radps.logging.LoggingService",
      "members/au.com.zaldanor.radps.model.Article",
      "members/au.com.zaldanor.radps.model.Banner",
      "members/au.com.zaldanor.radps.model.CardTemplate",
      "members/au.com.zaldanor.radps.model.Collection",
      "members/au.com.zaldanor.radps.model.CollectionChunks",
      "members/au.com.zaldanor.radps.model.FilteredCollection",
      "members/au.com.zaldanor.radps.model.Layout",
      "members/au.com.zaldanor.radps.model.PagedChunk",
      "members/au.com.zaldanor.radps.model.Publication",
      "members/au.com.zaldanor.radps.model.SharedResource",
      "members/au.com.zaldanor.radps.model.factory.EntityFactory",
      "members/au.com.zaldanor.radps.model.joins.ArticleSharedResource",
      "members/au.com.zaldanor.radps.model.joins.CollectionElement",
      "members/au.com.zaldanor.radps.model.joins.LayoutCardTemplate",
      "members/au.com.zaldanor.radps.model.joins.UnversionedReference",
      "members/au.com.zaldanor.radps.operation.OperationFactory",
      "members/au.com.zaldanor.radps.operation.PurchaseOperation",
      "members/au.com.zaldanor.radps.operation.RefreshEntitlementsOperation",
      "members/au.com.zaldanor.radps.operation.RefreshOffersOperation",
      "members/au.com.zaldanor.radps.operation.SignInOperation",
      "members/au.com.zaldanor.radps.operation.SignOutOperation",
      "members/au.com.zaldanor.radps.operation.article.ApplicationDownloadManager",
      "members/au.com.zaldanor.radps.operation.article.ArticleDownloadAndParseOperation",
      "members/au.com.zaldanor.radps.operation.article.ArticleDownloadAndParseOperationBucket",
      "members/au.com.zaldanor.radps.operation.article.ArticleDownloadAndParseOperationList",
      "members/au.com.zaldanor.radps.operation.article.ArticleSharedResourcesDownloadOperationList",
      "members/au.com.zaldanor.radps.operation.article.ArticleUpdateAndDownloadOperationList",
      "members/au.com.zaldanor.radps.operation.article.ArticleUpdateOperationList",
      "members/au.com.zaldanor.radps.operation.article.CollectionDownloadManager",
      "members/au.com.zaldanor.radps.operation.article.ManifestJsonDownloadOperation",
      "members/au.com.zaldanor.radps.operation.article.ManifestJsonParseOperation",
      "members/au.com.zaldanor.radps.operation.article.ManifestXmlDownloadOperation",
      "members/au.com.zaldanor.radps.operation.article.ManifestXmlParseOperation",
      "members/au.com.zaldanor.radps.operation.article.RefreshProductIdsOperation",
      "members/au.com.zaldanor.radps.operation.article.SetArticleSharedResourcesOperation",
      "members/au.com.zaldanor.radps.operation.article.SharedResourceDownloadOperation",
      "members/au.com.zaldanor.radps.operation.article.SharedResourceDownloadOperationList",
      "members/au.com.zaldanor.radps.operation.article.SharedResourceJsonDownloadOperation",
      "members/au.com.zaldanor.radps.operation.article.SharedResourceJsonParseOperation",
      "members/au.com.zaldanor.radps.operation.article.SharedResourcesDownloadOperationBucket",
      "members/au.com.zaldanor.radps.operation.collection.CollectionElementsDownloadOperationBucket",
      "members/au.com.zaldanor.radps.operation.collection.CollectionLoadElementsOperation",
      "members/au.com.zaldanor.radps.operation.collection.CollectionLoadMoreElementsOperation",
      "members/au.com.zaldanor.radps.operation.helpers.CollectionDependencyHelper",
      "members/au.com.zaldanor.radps.operation.pinning.ClearPinFlagsOperation",
      "members/au.com.zaldanor.radps.operation.pinning.PinCollectionArticlesOperation",
      "members/au.com.zaldanor.radps.operation.pinning.PinCollectionBrowsePageOperation",
      "members/au.com.zaldanor.radps.operation.pinning.PinCollectionOperationList",
      "members/au.com.zaldanor.radps.operation.pinning.PinCollectionPagedChunksOperation",
      "members/au.com.zaldanor.radps.operation.pinning.SetPinInProgressOperation",
      "members/au.com.zaldanor.radps.operation.pinning.SetPinnedOperation",
      "members/au.com.zaldanor.radps.operation.pinning.SetPinnedWithErrorOperation",
      "members/au.com.zaldanor.radps.operation.pinning.UnpinCollectionOperation",
      "members/au.com.zaldanor.radps.operation.prefetch.PrefetchCardOperationList",
      "members/au.com.zaldanor.radps.operation.prefetch.PrefetchManager",
      "members/au.com.zaldanor.radps.operation.purge.ArticlePurgeOperation",
      "members/au.com.zaldanor.radps.operation.purge.CollectionPurgeOperation",
      "members/au.com.zaldanor.radps.operation.purge.PurgeManager",
      "members/au.com.zaldanor.radps.operation.purge.SharedResourcePurgeOperation",
      "members/au.com.zaldanor.radps.operation.purge.UpdateAccessedTimeOperation",
      "members/au.com.zaldanor.radps.operation.refresh.CollectionRefreshOperation",
      "members/au.com.zaldanor.radps.operation.refresh.EntityRefreshOperation",
      "members/au.com.zaldanor.radps.operation.refresh.LayoutRefreshOperation",
      "members/au.com.zaldanor.radps.operation.refresh.SearchRefreshOperation",
      "members/au.com.zaldanor.radps.operation.update.CollectionUpdateCheckOperation",
      "members/au.com.zaldanor.radps.operation.update.CollectionVisibilityCheckOperation",
      "members/au.com.zaldanor.radps.operation.update.EntityUpdateCheckOperation",
      "members/au.com.zaldanor.radps.operation.update.PublicationUpdateCheckOperation",
      "members/au.com.zaldanor.radps.persistence.ApplicationOpenHelper",
      "members/au.com.zaldanor.radps.persistence.ModelObjectCache",
      "members/au.com.zaldanor.radps.push.DpsGcmListenerService",
      "members/au.com.zaldanor.radps.push.PushService",
      "members/au.com.zaldanor.radps.push.RegistrationIntentService",
      "members/au.com.zaldanor.radps.signal.SignalFactory",
      "members/au.com.zaldanor.radps.utils.DatabaseUtils",
      "members/au.com.zaldanor.radps.utils.DownloadAndParseArticlesJsonOperation",
      "members/au.com.zaldanor.radps.utils.EntityDeliveryServiceParser",
      "members/au.com.zaldanor.radps.utils.HttpUtils",
      "members/au.com.zaldanor.radps.utils.factories.ScrollerFactory",
      "members/au.com.zaldanor.radps.utils.factories.ViewFactory",
      "members/au.com.zaldanor.radps.webview.DpsWebViewJavascriptInterface",
      "members/au.com.zaldanor.radps.webview.InAppBrowserClient",
      "members/au.com.zaldanor.radps.webview.InAppBrowserFragment",
  };
  private static final Class<?>[] STATIC_INJECTIONS = { CollectionChunks.class, PagedChunk.class };
  private static final Class<?>[] INCLUDES = { };

  public MainModule$$ModuleAdapter() {
    // These flags mirror the @Module attributes. With overrides false, these bindings cannot
    // replace bindings with the same key from other modules. With complete false, the module may
    // depend on bindings it does not provide itself.
    super(MainModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, false /*library*/);
  }

  @Override
  public void getBindings(BindingsGroup bindings, MainModule module) {
    // The graph created in MainApplication.onCreate passes its one MainModule instance, so every
    // adapter here calls into that same module.
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    // provideObjectGraph reads the application's graph field on each call. It therefore returns
    // null if used before ObjectGraph.create has returned and onCreate has stored the graph.
    bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphProvidesAdapter(module));
    // This is the only binding of the three marked IS_SINGLETON. Dagger keeps the first
    // JsonFactory it gets, and every later injection shares it, as @Singleton on
    // provideJsonFactory asks.
    bindings.contributeProvidesBinding("com.fasterxml.jackson.core.JsonFactory", new ProvideJsonFactoryProvidesAdapter(module));
  }

  /**
   * The super arguments are the binding key, whether Dagger caches the result, and the module
   * class and method names it reports this binding under.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final MainModule module;

    public ProvideContextProvidesAdapter(MainModule module) {
      // With NOT_SINGLETON, Dagger calls provideContext on every request. Each call returns the
      // same MainApplication object, so no extra objects are made.
      super("android.content.Context", NOT_SINGLETON, "au.com.zaldanor.radps.MainModule", "provideContext");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Context get() {
      // The module instance was given to getBindings, so this returns the application that built
      // the graph.
      return module.provideContext();
    }
  }

  public static final class ProvideObjectGraphProvidesAdapter extends ProvidesBinding<ObjectGraph> implements Provider<ObjectGraph> {
    private final MainModule module;

    public ProvideObjectGraphProvidesAdapter(MainModule module) {
      // With NOT_SINGLETON, the application's graph field is read again on each lookup rather than
      // cached here.
      super("dagger.ObjectGraph", NOT_SINGLETON, "au.com.zaldanor.radps.MainModule", "provideObjectGraph");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ObjectGraph get() {
      return module.provideObjectGraph();
    }
  }

  public static final class ProvideJsonFactoryProvidesAdapter extends ProvidesBinding<JsonFactory> implements Provider<JsonFactory> {
    private final MainModule module;

    public ProvideJsonFactoryProvidesAdapter(MainModule module) {
      // With IS_SINGLETON, Dagger calls provideJsonFactory once and keeps that JsonFactory for
      // every later request.
      super("com.fasterxml.jackson.core.JsonFactory", IS_SINGLETON, "au.com.zaldanor.radps.MainModule", "provideJsonFactory");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public JsonFactory get() {
      return module.provideJsonFactory();
    }
  }
}
