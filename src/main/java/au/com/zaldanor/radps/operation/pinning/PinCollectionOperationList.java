package au.com.zaldanor.radps.operation.pinning;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationList;
import au.com.zaldanor.radps.operation.OperationProgress;

import javax.inject.Inject;

/**
 * Pins a collection, i.e. saves it for offline reading, in four steps: mark the pin in progress,
 * load every page of the collection, download its browse page images and every article, and mark
 * the collection pinned. A failed step ends the list; PinManager decides what the failure
 * leaves behind.
 */
public class PinCollectionOperationList extends OperationList {
   // -- Instance Variables -----------------------------------------------------

   @Inject OperationFactory _operationFactory;

   private final CollectionElement _collectionElement;
   private final FilteredCollection _collection;
   private final String _collectionId;

   // -- Initialization ---------------------------------------------------------

   public PinCollectionOperationList(CollectionElement collectionElement,
         FilteredCollection collection) {
      _collectionElement = collectionElement;
      _collection = collection;
      _collectionId = collection.getId();
   }

   // -- Logic ------------------------------------------------------------------

   @Override
   protected OperationListItem[] getItems() {
      // Every step runs on every pin, also when resuming one that failed; the downloads skip what
      // is already downloaded.
      final OperationListItem setPinInProgress = new PinStep() {
         @Override
         protected Operation<OperationProgress> createOperation() throws Exception {
            return _operationFactory.createSetCollectionPinInProgressOperation(_collection);
         }
      };
      final OperationListItem loadPagedChunks = new PinStep() {
         @Override
         protected Operation<OperationProgress> createOperation() throws Exception {
            return _operationFactory.createPinCollectionPagedChunksOperation(_collection);
         }
      };
      final OperationListItem downloadElements = new PinStep() {
         @Override
         protected Operation<OperationProgress> createOperation() throws Exception {
            // The browse page images and the articles, side by side.
            return _operationFactory
                  .createCollectionElementsDownloadOperationBucket(_collectionElement, _collection);
         }
      };
      final OperationListItem setPinned = new PinStep() {
         @Override
         protected Operation<OperationProgress> createOperation() throws Exception {
            return _operationFactory.createSetCollectionPinnedOperation(_collection);
         }
      };

      // The pages must be loaded before the browse page and the articles, which walk them.
      return new OperationListItem[] { setPinInProgress, loadPagedChunks,
            downloadElements, setPinned };
   }

   @Override
   public boolean cancel() {
      DpsLog.d(DpsLogCategory.PINNING, "Cancelling pin of Collection %s", _collectionId);
      return super.cancel();
   }

   // -- Utils ------------------------------------------------------------------

   @Override
   public String getThreadDescription() {
      return _collectionId;
   }

   /**
    * A step that runs on every pin: submitting builds its operation and starts it.
    */
   private abstract static class PinStep implements OperationListItem {
      @Override
      public boolean needsToPerformOperation() {
         return true;
      }

      @Override
      public Operation<OperationProgress> submitOperation() throws Exception {
         final Operation<OperationProgress> operation = createOperation();
         operation.start();
         return operation;
      }

      protected abstract Operation<OperationProgress> createOperation() throws Exception;
   }
}
