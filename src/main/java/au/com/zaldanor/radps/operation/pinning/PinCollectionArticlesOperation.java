package au.com.zaldanor.radps.operation.pinning;

import au.com.zaldanor.radps.collectionview.controller.CollectionScrollPositionManager;
import au.com.zaldanor.radps.collectionview.pinning.PinUtils;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.operation.article.CollectionDownloadManager;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;
import au.com.zaldanor.radps.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Downloads all articles of a collection and waits until every article
 * download has finished.
 * 
 * If one of the article downloads fails, this operation fails as well; on a
 * recoverable distribution error the remaining downloads are purged.
 */
public class PinCollectionArticlesOperation extends Operation<OperationProgress> {
   // -- Instance Variables -----------------------------------------------------

   @Inject PurgeManager _purgeManager;
   @Inject ExceptionUtils _exceptionUtils;
   @Inject PinUtils _pinUtils;

   private final FilteredCollection _collection;
   private final String _collectionId;
   private final CollectionDownloadManager _downloadManager;

   /**
    * Maps each requested download operation to its article, and an entry leaves once its operation
    * is done. It is a concurrent map because doWork iterates the key set while the handler, called
    * inside that loop, may remove entries.
    */
   private final Map<Operation, Article> _pendingDownloadOperations = new ConcurrentHashMap<>();
   /**
    * This stays null until every download is registered. The handler is attached only after the
    * latch exists, and volatile makes the new latch visible to whichever thread dispatches the
    * removal signal.
    */
   private volatile CountDownLatch _latch = null;

   private PinOperationProgress _pinProgress = null;
   /**
    * Besides recording an abort, this object is the lock for the FAILED branch, so purging and the
    * state change never interleave between two failing downloads.
    */
   private AtomicBoolean _aborted = new AtomicBoolean(false);

   /**
    * Runs on each download's removed signal and once directly per download, so twice for a
    * download that ends in between. It marks failures, logs, and counts the latch down once for
    * each finished download.
    */
   private final Signal.Handler<Operation<OperationProgress>> _downloadOperationRemovedHandler = new Signal.Handler<Operation<OperationProgress>>() {
      @Override
      public void onDispatch(Operation<OperationProgress> operation) {
         final OperationState state = operation.getState();
         final Article article = _pendingDownloadOperations.get(operation);
         if (article == null) {
            // already counted
            return;
         }

         switch (state) {
         // FAILED falls through to the logging below after marking this operation failed.
         case FAILED:
            Throwable throwable = operation.getThrowable();

            if (throwable instanceof IOException) {
               throwable = _exceptionUtils
                     .convertIOException((IOException) throwable);
            }

            /*
             * NOTE: if a download failed with a recoverable distribution
             * error, all further downloads are purged once.
             */

            synchronized (_aborted) {
               if (throwable instanceof DistributionException) {
                  final DistributionException distributionException = (DistributionException) throwable;

                  if (_pinUtils
                        .isRecoverableException(distributionException)) {
                     // cancel further downloads
                     if (!_aborted.getAndSet(true)) {
                        _downloadManager.purgeAndDestroy();
                     }
                  }
               }

               // Only the first failure sets the state, so the reported throwable is the earliest
               // failed download's.
               if (getState() != OperationState.FAILED) {
                  setState(OperationState.FAILED, throwable);
               }
            }
         // EMPTY --- fall through

         case COMPLETED:
         case CANCELLED:
         case ACTIVE:
         case PAUSED:
            DpsLog.v(DpsLogCategory.PINNING,
                  "Status of pin Operation changed to %s for Article %s", state,
                  article.getId());
            break;

         default:
            break;
         }

         // Every finished download counts the latch down once, whatever its end state. When all
         // have counted down, doWork returns from await.
         if (operation.isDone() && _pendingDownloadOperations.remove(operation) != null) {
            _latch.countDown();

            if (operation.getState() == OperationState.COMPLETED) {
               // Progress is max minus the remaining count, so it includes failed or cancelled
               // downloads too; e.g. 10 articles with 3 still pending gives 7.
               _pinProgress.setCurrentProgress(_pinProgress.getMaxProgress()
                     - _latch.getCount());

               updateProgress(_pinProgress);
            }
         }
      }
   };

   // -- Initialization ---------------------------------------------------------

   public PinCollectionArticlesOperation(CollectionElement collectionRoot,
         FilteredCollection collection, SignalFactory signalFactory) {
      super(false);

      // Cancel and pause are supported through the overrides below, which act on the download
      // manager.
      _isCancelable = true;
      _isPausable = true;

      _collection = collection;
      _collectionId = _collection.getId();

      // A scroll position manager in PINNING mode, with its last flag false, is handed to the
      // download manager.
      final CollectionScrollPositionManager scrollPositionManager = new CollectionScrollPositionManager(
            collectionRoot, collection,
            CollectionScrollPositionManager.ScrollPositionManagerMode.PINNING,
            signalFactory, false);

      _downloadManager = new CollectionDownloadManager(collectionRoot, false,
            scrollPositionManager, signalFactory);
   }

   // -- Logic ------------------------------------------------------------------

   @Override
   protected void doWork() throws Throwable {
      final List<ISignalingPagedChunk> chunks = _collection.getChunks()
            .getChunks();

      // block the chunks' downloads until every request is registered
      _downloadManager.addDownloadBlocker(chunks, false);

      for (ISignalingPagedChunk chunk : chunks) {
         final List<CollectionElement> collectionElements = chunk
               .getElementsClone();
         // The index counts only viewable elements, so the first viewable one gets 0. A
         // non-viewable article reuses the previous viewable index, or -1 if none came before it.
         int index = -1;

         for (CollectionElement collectionElement : collectionElements) {
            // Checked per element so a cancel stops the enumeration before more downloads are
            // requested.
            checkForInterruption();

            if (collectionElement.isViewable()) {
               ++index;
            }

            final ContentElement contentElement = collectionElement
                  .getContentElement();

            if (contentElement instanceof Article) {
               final Article article = (Article) contentElement;

               // keep the article from being purged while it is pinned
               _purgeManager.registerPurgeBlocker(article, _collection, true);

               final Operation operation = _downloadManager
                     .requestArticleDownload(_collection, collectionElement,
                           article, index, true);

               _pendingDownloadOperations.put(operation, article);
            }
         }
      }

      checkForInterruption();

      // initialize the latch
      _latch = new CountDownLatch(_pendingDownloadOperations.size());
      // The maximum equals the number of article downloads. With no articles the latch starts at
      // zero and await returns at once.
      _pinProgress = new PinOperationProgress(_pendingDownloadOperations.size());

      // update the progress before waiting for the latch
      updateProgress(_pinProgress);

      // Handlers are attached while the chunk blocker still holds the downloads, so no completion
      // can be missed before it is counted.
      for (Operation operation : _pendingDownloadOperations
            .keySet()) {
         // register this operation as the removal listener
         operation.getRemovedSignal().add(_downloadOperationRemovedHandler);

         // invoke now, just in case if they're already done
         _downloadOperationRemovedHandler.onDispatch(operation);
      }

      // start downloading (until that time, articles won't proceed)
      _downloadManager.removeDownloadBlocker(chunks);

      // blocks until all articles are fetched (or download is cancelled)
      _latch.await();
   }

   /*
    * (non-Javadoc)
    * 
    * @see au.com.zaldanor.radps.operation.Operation#cancel()
    */
   @Override
   public boolean cancel() {
      // Pending downloads are purged only when the base cancel actually succeeded.
      if (super.cancel()) {
         _downloadManager.purgeAndDestroy();

         return true;
      }

      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see au.com.zaldanor.radps.operation.Operation#pause()
    */
   @Override
   public boolean pause() {
      if (super.pause()) {
         // Pausing adds a blocker keyed on this operation; resume removes the same key.
         _downloadManager.addDownloadBlocker(this, false);

         return true;
      }

      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see au.com.zaldanor.radps.operation.Operation#resume()
    */
   @Override
   public boolean resume() {
      if (super.resume()) {
         _downloadManager.removeDownloadBlocker(this);

         return true;
      }

      return false;
   }

   // -- Utils ------------------------------------------------------------------

   @Override
   public String getThreadDescription() {
      return _collectionId;
   }
}
