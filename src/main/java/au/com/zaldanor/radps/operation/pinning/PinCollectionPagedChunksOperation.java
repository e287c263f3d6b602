package au.com.zaldanor.radps.operation.pinning;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Loads every page of a collection's elements, so that the pin that follows sees all of its
 * cards and articles: the first page when nothing is loaded yet, then the page before and after
 * each loaded chunk until no chunk has one left. Loaded pages merge into their neighbours.
 */
public class PinCollectionPagedChunksOperation extends Operation<OperationProgress> {
   // -- Instance Variables -----------------------------------------------------

   @Inject OperationFactory _operationFactory;

   private final FilteredCollection _collection;
   private final String _collectionId;

   // -- Initialization ---------------------------------------------------------

   public PinCollectionPagedChunksOperation(FilteredCollection collection) {
      super(false);

      // Cancel takes effect between two pages.
      _isCancelable = true;

      _collection = collection;
      _collectionId = collection.getId();
   }

   // -- Logic ------------------------------------------------------------------

   @Override
   protected void doWork() throws Throwable {
      DpsLog.d(DpsLogCategory.PINNING, "Loading all pages of Collection %s", _collectionId);

      if (_collection.getChunks().getChunks().isEmpty()) {
         runAndWait(_operationFactory.createCollectionLoadElementsOperation(
               _collection, null));
      }

      // Each page is loaded once: a page that does not merge into its neighbour leaves a chunk
      // whose link points back at a page already loaded.
      final Set<String> loadedPages = new HashSet<String>();
      boolean loaded;

      do {
         loaded = false;

         // The chunk list changes with each load, so it is read again after one.
         for (ISignalingPagedChunk chunk : _collection.getChunks().getChunks()) {
            checkForInterruption();

            final String prevPage = chunk.getPrevPage();
            final String nextPage = chunk.getNextPage();

            if (prevPage != null && loadedPages.add(prevPage)) {
               runAndWait(_operationFactory.createCollectionLoadMoreElementsOperation(
                     chunk, ISignalingPagedChunk.LoadMoreOption.PREV));
               loaded = true;
               break;
            }
            if (nextPage != null && loadedPages.add(nextPage)) {
               runAndWait(_operationFactory.createCollectionLoadMoreElementsOperation(
                     chunk, ISignalingPagedChunk.LoadMoreOption.NEXT));
               loaded = true;
               break;
            }
         }
      } while (loaded);

      DpsLog.d(DpsLogCategory.PINNING, "Loaded %d more pages of Collection %s",
            loadedPages.size(), _collectionId);
   }

   // -- Utils ------------------------------------------------------------------

   @Override
   public String getThreadDescription() {
      return _collectionId;
   }

   /**
    * Runs a page load; its failure is this operation's failure.
    */
   private void runAndWait(Operation<OperationProgress> operation) throws Throwable {
      operation.start();
      operation.waitForCompletion();

      if (operation.getState() == OperationState.FAILED) {
         throw operation.getThrowable();
      }
   }
}
