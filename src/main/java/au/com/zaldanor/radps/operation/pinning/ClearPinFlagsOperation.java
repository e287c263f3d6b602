/*
 * Resets a collection's pin state to NONE and saves the collection. The collection id is read once
 * in the constructor, and both the log line and the thread description use it. The operation's own
 * key and the operation itself are passed along with the new state.
 */
package au.com.zaldanor.radps.operation.pinning;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;

public class ClearPinFlagsOperation extends Operation<OperationProgress> {
   // -- Instance Variables -----------------------------------------------------

   private final FilteredCollection _collection;
   private final String _collectionId;

   // -- Initialization ---------------------------------------------------------

   public ClearPinFlagsOperation(FilteredCollection collection) {
      super(true);

      _collection = collection;
      _collectionId = collection.getId();
   }

   // -- Logic ------------------------------------------------------------------

   @Override
   protected void doWork() throws Throwable {
      DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s",
            _collectionId);

      _collection.setPinState(_key, this,
            FilteredCollection.PinState.NONE);
      // The state is changed in memory before persist so that the saved record holds NONE; an
      // exception from either call escapes doWork, which declares Throwable.
      _collection.persist();
   }

   // -- Utils ------------------------------------------------------------------

   @Override
   public String getThreadDescription() {
      return _collectionId;
   }
}
