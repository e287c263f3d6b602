/*
 * Lets a Dagger 1 object graph build and inject OperationFactory. attach asks the Linker for one
 * Binding per injected field, each keyed by the fully qualified name of the dependency's type.
 * getDependencies reports those seventeen bindings so the graph can link and check them. get
 * builds a new instance and fills its fields through injectMembers. attach must run before
 * getDependencies, get or injectMembers, because until then every binding field is null and those
 * methods would throw NullPointerException.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.analytics.SearchEvents;
import au.com.zaldanor.radps.articlemodel.parser.ArticleManifestXmlReader;
import au.com.zaldanor.radps.articlemodel.parser.ArticleXmlReader;
import au.com.zaldanor.radps.articlemodel.parser.FolioXmlReader;
import au.com.zaldanor.radps.articlemodel.parser.ManifestJsonReader;
import au.com.zaldanor.radps.collectionview.controller.ArticleViewUtils;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadManager;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.FileUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;
import au.com.zaldanor.radps.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link OperationFactory} and injects its members.
 */
public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory> implements MembersInjector<OperationFactory>, Provider<OperationFactory> {
    private Binding<ObjectGraph> _applicationGraph;
    private Binding<DpsDownloadManager> _downloadManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<StreamFactory> _streamFactory;
    private Binding<ArticleXmlReader> _articleXmlReader;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<ArticleManifestXmlReader> _manifestXmlReader;
    private Binding<ManifestJsonReader> _manifestJsonReader;
    private Binding<BackgroundExecutor> _executor;
    private Binding<SettingsService> _settingsService;
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<SearchEvents> _searchEvents;
    private Binding<CollectionEvents> _collectionEvents;

    public OperationFactory$$InjectAdapter() {
        super("au.com.zaldanor.radps.operation.OperationFactory", "members/au.com.zaldanor.radps.operation.OperationFactory", true, OperationFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        // Every request names OperationFactory.class as the class that needs the binding and uses
        // this adapter's class loader. Each key string must name the same type as the field it is
        // cast to. The binding's value is not read here, only later in injectMembers.
        _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class, getClass().getClassLoader());
        _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding("au.com.zaldanor.radps.downloadmanager.DpsDownloadManager", OperationFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.concurrent.ThreadUtils", OperationFactory.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.FileUtils", OperationFactory.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.DeviceUtils", OperationFactory.class, getClass().getClassLoader());
        _streamFactory = (Binding<StreamFactory>) linker.requestBinding("au.com.zaldanor.radps.utils.factories.StreamFactory", OperationFactory.class, getClass().getClassLoader());
        _articleXmlReader = (Binding<ArticleXmlReader>) linker.requestBinding("au.com.zaldanor.radps.articlemodel.parser.ArticleXmlReader", OperationFactory.class, getClass().getClassLoader());
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("au.com.zaldanor.radps.articlemodel.parser.FolioXmlReader", OperationFactory.class, getClass().getClassLoader());
        _manifestXmlReader = (Binding<ArticleManifestXmlReader>) linker.requestBinding("au.com.zaldanor.radps.articlemodel.parser.ArticleManifestXmlReader", OperationFactory.class, getClass().getClassLoader());
        _manifestJsonReader = (Binding<ManifestJsonReader>) linker.requestBinding("au.com.zaldanor.radps.articlemodel.parser.ManifestJsonReader", OperationFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor", OperationFactory.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.zaldanor.radps.configuration.SettingsService", OperationFactory.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.DatabaseUtils", OperationFactory.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("au.com.zaldanor.radps.collectionview.controller.ArticleViewUtils", OperationFactory.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("au.com.zaldanor.radps.signal.SignalFactory", OperationFactory.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("au.com.zaldanor.radps.analytics.SearchEvents", OperationFactory.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("au.com.zaldanor.radps.analytics.CollectionEvents", OperationFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_applicationGraph);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_streamFactory);
        injectMembersBindings.add(_articleXmlReader);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_manifestXmlReader);
        injectMembersBindings.add(_manifestJsonReader);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_searchEvents);
        injectMembersBindings.add(_collectionEvents);
    }

    /**
     * Constructs through the no-argument constructor and injects the fields before returning, so a
     * caller of get never receives a factory whose dependencies are still null.
     */
    @Override
    public OperationFactory get() {
        OperationFactory result = new OperationFactory();
        injectMembers(result);
        return result;
    }

    /**
     * Reads each dependency with get() in declaration order and assigns it straight to the
     * package-visible field, which compiles because this adapter is in the same package.
     * _applicationGraph receives the graph itself, which the factory later uses to inject every
     * operation it creates.
     */
    @Override
    public void injectMembers(OperationFactory object) {
        object._applicationGraph = _applicationGraph.get();
        object._downloadManager = _downloadManager.get();
        object._threadUtils = _threadUtils.get();
        object._fileUtils = _fileUtils.get();
        object._deviceUtils = _deviceUtils.get();
        object._streamFactory = _streamFactory.get();
        object._articleXmlReader = _articleXmlReader.get();
        object._folioXmlReader = _folioXmlReader.get();
        object._manifestXmlReader = _manifestXmlReader.get();
        object._manifestJsonReader = _manifestJsonReader.get();
        object._executor = _executor.get();
        object._settingsService = _settingsService.get();
        object._databaseUtils = _databaseUtils.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._signalFactory = _signalFactory.get();
        object._searchEvents = _searchEvents.get();
        object._collectionEvents = _collectionEvents.get();
    }
}
