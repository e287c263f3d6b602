/*
 * Dagger members injector for PinCollectionArticlesOperation. attach asks the linker for the
 * bindings of the three injected field types and for the members binding of Operation.
 * getDependencies reports all four as members-injection dependencies so the graph can check them.
 * injectMembers copies the resolved instances into the object's package-visible fields and then
 * injects the inherited Operation members. attach must run before injectMembers, because every
 * binding field is null until then.
 */
package au.com.zaldanor.radps.operation.pinning;

import au.com.zaldanor.radps.collectionview.pinning.PinUtils;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.utils.ExceptionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PinCollectionArticlesOperation$$InjectAdapter extends Binding<PinCollectionArticlesOperation>
        implements MembersInjector<PinCollectionArticlesOperation> {

  private Binding<PurgeManager> _purgeManager;
  private Binding<ExceptionUtils> _exceptionUtils;
  private Binding<PinUtils> _pinUtils;
  /**
   * Members binding of the superclass, used only to inject fields inherited from Operation; unlike
   * the other three it is never read with get.
   */
  private Binding<Operation> supertype;

  public PinCollectionArticlesOperation$$InjectAdapter() {
      // The provide key is null and only the members/ key is given, so this binding injects an
      // existing instance and does not construct one.
      super(null, "members/au.com.zaldanor.radps.operation.pinning.PinCollectionArticlesOperation", false,
              PinCollectionArticlesOperation.class);
  }

  @Override
  public void attach(Linker linker) {
     _purgeManager = (Binding<PurgeManager>) linker.requestBinding("au.com.zaldanor.radps.operation.purge.PurgeManager",
              PinCollectionArticlesOperation.class, getClass().getClassLoader());

       _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("au.com.zaldanor.radps.utils.ExceptionUtils",
              PinCollectionArticlesOperation.class, getClass().getClassLoader());

      _pinUtils = (Binding<PinUtils>) linker.requestBinding("au.com.zaldanor.radps.collectionview.pinning.PinUtils",
              PinCollectionArticlesOperation.class, getClass().getClassLoader());

     supertype = (Binding<Operation>) linker.requestBinding("members/au.com.zaldanor.radps.operation.Operation",
             PinCollectionArticlesOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {     
     // The superclass binding is listed together with the three field bindings, so every one of
     // them is linked before injection.
     injectMembersBindings.add(_purgeManager);   
     injectMembersBindings.add(_exceptionUtils);
     injectMembersBindings.add(_pinUtils);      
      injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PinCollectionArticlesOperation object) {
     object._purgeManager = _purgeManager.get();
     object._exceptionUtils = _exceptionUtils.get();
     object._pinUtils = _pinUtils.get();
      // Inherited fields are filled after this class's own three fields.
      supertype.injectMembers(object);
  }

}
