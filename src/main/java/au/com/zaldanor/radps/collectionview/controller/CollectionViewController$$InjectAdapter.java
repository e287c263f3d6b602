/*
 * Fills a CollectionViewController's injected fields for Dagger's object graph: one service for
 * background execution, entities, views, controller creation, memory, threads, media,
 * placeholders, network, entitlements, collection view helpers, downloads, authentication, web
 * views and pinning. The linker first calls attach to resolve one Binding per dependency. It then
 * calls getDependencies so it can link those bindings. Finally injectMembers copies each resolved
 * value into the controller's matching field. The adapter keeps the Binding references between
 * these calls, so attach must run before either of the other two methods.
 */
package au.com.zaldanor.radps.collectionview.controller;

import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.collectionview.pinning.PinManager;
import au.com.zaldanor.radps.content.MediaPlaybackManager;
import au.com.zaldanor.radps.content.MemoryManager;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.operation.article.ApplicationDownloadManager;
import au.com.zaldanor.radps.placeholder.peekaboo.PeekabooManager;
import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;
import au.com.zaldanor.radps.utils.factories.ViewFactory;
import au.com.zaldanor.radps.webview.DpsCordovaWebViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Serves as both the members binding for CollectionViewController and its MembersInjector, so code
 * that holds the controller can have its fields set without going through a constructor.
 */
public final class CollectionViewController$$InjectAdapter extends Binding<CollectionViewController> implements MembersInjector<CollectionViewController> {
  /**
   * Each field holds the linker's binding for one dependency. It stays null until attach runs, and
   * every entry in getDependencies and injectMembers reads it.
   */
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityFactory> _entityFactory;
  private Binding<ViewFactory> _viewFactory;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<MemoryManager> _memoryManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<PeekabooManager> _peekabooManager;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<CollectionViewUtils> _collectionViewUtils;
  private Binding<ApplicationDownloadManager> _applicationDownloadManager;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<DpsCordovaWebViewFactory> _webViewFactory;
  private Binding<PinManager> _pinManager;

  /**
   * Passes no provide key and only a members key of the form "members/<class name>", so this
   * binding injects fields into an existing controller rather than creating one. The false flag
   * marks it as not a singleton, and the class is recorded as the one requiring the bindings.
   */
  public CollectionViewController$$InjectAdapter() {
    super(null, "members/au.com.zaldanor.radps.collectionview.controller.CollectionViewController", false, CollectionViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request is keyed by the dependency's fully qualified class name and names
    // CollectionViewController as the requester, so a missing binding can be traced back to it.
    // This adapter's class loader is used to find the binding classes. A returned binding may not
    // be linked yet, which is why its value is read only later, in injectMembers.
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor", CollectionViewController.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("au.com.zaldanor.radps.model.factory.EntityFactory", CollectionViewController.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>)linker.requestBinding("au.com.zaldanor.radps.utils.factories.ViewFactory", CollectionViewController.class, getClass().getClassLoader());
    _controllerFactory = (Binding<ViewControllerFactory>)linker.requestBinding("au.com.zaldanor.radps.collectionview.controller.ViewControllerFactory", CollectionViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>)linker.requestBinding("au.com.zaldanor.radps.content.MemoryManager", CollectionViewController.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("au.com.zaldanor.radps.utils.concurrent.ThreadUtils", CollectionViewController.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>)linker.requestBinding("au.com.zaldanor.radps.content.MediaPlaybackManager", CollectionViewController.class, getClass().getClassLoader());
    _peekabooManager = (Binding<PeekabooManager>)linker.requestBinding("au.com.zaldanor.radps.placeholder.peekaboo.PeekabooManager", CollectionViewController.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("au.com.zaldanor.radps.utils.NetworkUtils", CollectionViewController.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("au.com.zaldanor.radps.entitlement.EntitlementService", CollectionViewController.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>)linker.requestBinding("au.com.zaldanor.radps.collectionview.controller.CollectionViewUtils", CollectionViewController.class, getClass().getClassLoader());
    _applicationDownloadManager = (Binding<ApplicationDownloadManager>)linker.requestBinding("au.com.zaldanor.radps.operation.article.ApplicationDownloadManager", CollectionViewController.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("au.com.zaldanor.radps.auth.AuthenticationModel", CollectionViewController.class, getClass().getClassLoader());
    _webViewFactory = (Binding<DpsCordovaWebViewFactory>)linker.requestBinding("au.com.zaldanor.radps.webview.DpsCordovaWebViewFactory", CollectionViewController.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>)linker.requestBinding("au.com.zaldanor.radps.collectionview.pinning.PinManager", CollectionViewController.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reports all fifteen bindings as members-injection dependencies and adds none to getBindings.
    // The linker must link these before injectMembers runs, or their get calls would have nothing
    // to return.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_peekabooManager);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_applicationDownloadManager);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_webViewFactory);
    injectMembersBindings.add(_pinManager);
  }

  @Override
  public void injectMembers(CollectionViewController object) {
    // Writes straight into the controller's fields, which must therefore be visible from this
    // package. A new controller gets fresh values from each binding's get. Whether a value is
    // shared between controllers depends on how each binding is scoped, not on this method.
    object._executor = _executor.get();
    object._entityFactory = _entityFactory.get();
    object._viewFactory = _viewFactory.get();
    object._controllerFactory = _controllerFactory.get();
    object._memoryManager = _memoryManager.get();
    object._threadUtils = _threadUtils.get();
    object._mediaManager = _mediaManager.get();
    object._peekabooManager = _peekabooManager.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementService = _entitlementService.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._applicationDownloadManager = _applicationDownloadManager.get();
    object._authenticationModel = _authenticationModel.get();
    object._webViewFactory = _webViewFactory.get();
    object._pinManager = _pinManager.get();
  }
}
