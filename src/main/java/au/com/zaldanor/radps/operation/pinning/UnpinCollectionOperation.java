package au.com.zaldanor.radps.operation.pinning;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;

import javax.inject.Inject;

/**
 * Lifts the persistent purge blockers that pinning put on a collection and on each of its
 * articles (the collection is the blocker), so their files become purgeable again. The files stay
 * until the purge manager needs the space. The pin state is cleared separately.
 */
public class UnpinCollectionOperation extends Operation<OperationProgress> {
   // -- Instance Variables -----------------------------------------------------

   @Inject PurgeManager _purgeManager;

   private final FilteredCollection _collection;
   private final String _collectionId;

   // -- Initialization ---------------------------------------------------------

   public UnpinCollectionOperation(FilteredCollection collection) {
      super(false);

      _collection = collection;
      _collectionId = collection.getId();
   }

   // -- Logic ------------------------------------------------------------------

   @Override
   protected void doWork() throws Throwable {
      DpsLog.d(DpsLogCategory.PINNING, "Unpinning Collection %s", _collectionId);

      // The same articles that PinCollectionArticlesOperation blocked: every article in the loaded
      // chunks.
      for (ISignalingPagedChunk chunk : _collection.getChunks().getChunks()) {
         for (CollectionElement collectionElement : chunk.getElementsClone()) {
            final ContentElement contentElement = collectionElement
                  .getContentElement();

            if (contentElement instanceof Article) {
               // Unpinning is no use of the article, so its last accessed time stays.
               _purgeManager.unregisterPurgeBlocker((Article) contentElement,
                     _collection, true, false);
            }
         }
      }

      // PinCollectionBrowsePageOperation blocked the collection with itself.
      _purgeManager.unregisterPurgeBlocker(_collection, _collection, true, false);
   }

   // -- Utils ------------------------------------------------------------------

   @Override
   public String getThreadDescription() {
      return _collectionId;
   }
}
