package au.com.zaldanor.radps.operation.pinning;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.purge.PurgeManager;

import javax.inject.Inject;

/**
 * Starts a pin: sets the collection's pin state to PIN_IN_PROGRESS, stores the change, and keeps
 * the collection's files from being purged (the collection blocks itself, as the browse page
 * download does), also when its browse page was downloaded before and is not downloaded again.
 */
public class SetPinInProgressOperation extends Operation<OperationProgress> {
   // -- Instance Variables -----------------------------------------------------

   @Inject PurgeManager _purgeManager;

   private final FilteredCollection _collection;
   private final String _collectionId;

   // -- Initialization ---------------------------------------------------------

   public SetPinInProgressOperation(FilteredCollection collection) {
      super(true);

      _collection = collection;
      _collectionId = collection.getId();
   }

   // -- Logic ------------------------------------------------------------------

   @Override
   protected void doWork() throws Throwable {
      DpsLog.v(DpsLogCategory.PINNING, "Setting pin state PIN_IN_PROGRESS on Collection %s",
            _collectionId);

      _collection.setPinState(_key, this,
            FilteredCollection.PinState.PIN_IN_PROGRESS);
      _collection.persist();

      _purgeManager.registerPurgeBlocker(_collection, _collection, true);
   }

   // -- Utils ------------------------------------------------------------------

   @Override
   public String getThreadDescription() {
      return _collectionId;
   }
}
