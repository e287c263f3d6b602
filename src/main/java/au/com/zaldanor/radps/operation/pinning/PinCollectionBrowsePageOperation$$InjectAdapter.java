/*
 * Dagger members injector for PinCollectionBrowsePageOperation. attach resolves bindings for the
 * key generator, the purge manager and the members of FileListDownloadOperation. getDependencies
 * reports all three. injectMembers sets the two injected fields and then lets the superclass
 * binding fill the inherited ones. attach has to run first, because the binding fields start out
 * null.
 */
package au.com.zaldanor.radps.operation.pinning;

import au.com.zaldanor.radps.glide.DpsSafeKeyGenerator;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PinCollectionBrowsePageOperation$$InjectAdapter extends Binding<PinCollectionBrowsePageOperation>
        implements MembersInjector<PinCollectionBrowsePageOperation> {

    private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;
    private Binding<PurgeManager> _purgeManager;
    private Binding<FileListDownloadOperation> supertype;

    public PinCollectionBrowsePageOperation$$InjectAdapter() {
        // A null provide key with a members/ key means this binding only injects fields into an
        // instance created elsewhere.
        super(null, "members/au.com.zaldanor.radps.operation.pinning.PinCollectionBrowsePageOperation", false,
                PinCollectionBrowsePageOperation.class);
    }

    @Override
    public void attach(Linker linker) {
        _safeKeyGenerator = (Binding<DpsSafeKeyGenerator>) linker.requestBinding("au.com.zaldanor.radps.glide.DpsSafeKeyGenerator",
                PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("au.com.zaldanor.radps.operation.purge.PurgeManager",
                PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
        supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.FileListDownloadOperation",
                PinCollectionBrowsePageOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_safeKeyGenerator);
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(PinCollectionBrowsePageOperation object) {
        object._safeKeyGenerator = _safeKeyGenerator.get();
        object._purgeManager = _purgeManager.get();
        // The superclass members are injected last, after both fields of this class are set.
        supertype.injectMembers(object);
    }

}
