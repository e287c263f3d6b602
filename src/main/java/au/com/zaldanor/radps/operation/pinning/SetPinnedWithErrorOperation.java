package au.com.zaldanor.radps.operation.pinning;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;

/**
 * Sets the collection's pin state to PINNED_WITH_ERROR and stores the change: the pin ran to its
 * end, but some of its articles could not be downloaded.
 */
public class SetPinnedWithErrorOperation extends Operation<OperationProgress> {
   // -- Instance Variables -----------------------------------------------------

   private final FilteredCollection _collection;
   private final String _collectionId;

   // -- Initialization ---------------------------------------------------------

   public SetPinnedWithErrorOperation(FilteredCollection collection) {
      super(true);

      _collection = collection;
      _collectionId = collection.getId();
   }

   // -- Logic ------------------------------------------------------------------

   @Override
   protected void doWork() throws Throwable {
      DpsLog.v(DpsLogCategory.PINNING, "Setting pin state PINNED_WITH_ERROR on Collection %s",
            _collectionId);

      _collection.setPinState(_key, this,
            FilteredCollection.PinState.PINNED_WITH_ERROR);
      _collection.persist();
   }

   // -- Utils ------------------------------------------------------------------

   @Override
   public String getThreadDescription() {
      return _collectionId;
   }
}
