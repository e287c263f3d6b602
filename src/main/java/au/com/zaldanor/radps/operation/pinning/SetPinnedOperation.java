package au.com.zaldanor.radps.operation.pinning;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;

/**
 * Sets the collection's pin state to PINNED and stores the change, once its browse page and all of
 * its articles are downloaded.
 */
public class SetPinnedOperation extends Operation<OperationProgress> {
   // -- Instance Variables -----------------------------------------------------

   private final FilteredCollection _collection;
   private final String _collectionId;

   // -- Initialization ---------------------------------------------------------

   public SetPinnedOperation(FilteredCollection collection) {
      super(true);

      _collection = collection;
      _collectionId = collection.getId();
   }

   // -- Logic ------------------------------------------------------------------

   @Override
   protected void doWork() throws Throwable {
      DpsLog.v(DpsLogCategory.PINNING, "Setting pin state PINNED on Collection %s",
            _collectionId);

      _collection.setPinState(_key, this,
            FilteredCollection.PinState.PINNED);
      _collection.persist();
   }

   // -- Utils ------------------------------------------------------------------

   @Override
   public String getThreadDescription() {
      return _collectionId;
   }
}
