package au.com.zaldanor.radps.collectionview.pinning;

import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;
import au.com.zaldanor.radps.operation.pinning.PinCollectionOperationList;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Starts, pauses and ends the pins (offline saves) of collections. It keeps one pin operation per
 * collection: a failed one stays, so that the pin dialog can offer to resume it. While downloads
 * are paused (a screen is downloading what it shows), pins do not start or proceed.
 */
@Singleton
public class PinManager {

  private final OperationFactory _operationFactory;
  private final PinUtils _pinUtils;
  private final CollectionEvents _collectionEvents;

  /** The pin operation of each collection, by collection id. */
  private final Map<String, PinCollectionOperationList> _pinOperations = new HashMap<>();
  /** Pins requested while downloads were paused; they start on resume. */
  private final Set<PinCollectionOperationList> _notStarted = new HashSet<>();
  private boolean _downloadsPaused = false;
  private final SignalFactory.SignalImpl<FilteredCollection> _unpinnedSignal = new SignalFactory.SignalImpl<>();

  @Inject
  public PinManager(OperationFactory operationFactory, PinUtils pinUtils, CollectionEvents collectionEvents) {
    _operationFactory = operationFactory;
    _pinUtils = pinUtils;
    _collectionEvents = collectionEvents;
  }

  /**
   * The collection's pin operation, running, waiting or failed; null when there is none.
   */
  public synchronized PinCollectionOperationList getPinOperation(FilteredCollection collection) {
    return _pinOperations.get(collection.getId());
  }

  /**
   * Dispatched with the collection, on the unpinning thread, once its unpin has ended.
   */
  public Signal<FilteredCollection> getUnpinnedSignal() {
    return _unpinnedSignal;
  }

  /**
   * Pins the collection, or resumes a pin that failed. Does nothing while a pin of it is under way.
   */
  public void pinCollection(CollectionElement collectionElement, final FilteredCollection collection) {
    synchronized (this) {
      final PinCollectionOperationList current = _pinOperations.get(collection.getId());
      if (current != null && !current.isDone()) {
        DpsLog.d(DpsLogCategory.PINNING, "Collection %s is already being pinned", collection.getId());
        return;
      }

      final PinCollectionOperationList operation = _operationFactory
          .createPinCollectionOperationList(collectionElement, collection);
      operation.getRemovedSignal().add(new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> data) {
          onPinEnded(operation, collection);
        }
      });
      _pinOperations.put(collection.getId(), operation);

      if (_downloadsPaused) {
        DpsLog.d(DpsLogCategory.PINNING, "Downloads are paused, pin of Collection %s waits", collection.getId());
        _notStarted.add(operation);
      } else {
        start(operation);
      }
    }

    _collectionEvents.trackDownloadStart(collection);
  }

  /**
   * Stops the collection's pin if one runs, lets its files be purged again and clears its pin
   * state. Blocks until that is done, so it must not run on the main thread.
   */
  public void unpinCollection(FilteredCollection collection) {
    final PinCollectionOperationList operation;

    synchronized (this) {
      // Once out of the map, the operation's end is no longer reported.
      operation = _pinOperations.remove(collection.getId());
      _notStarted.remove(operation);
    }

    DpsLog.d(DpsLogCategory.PINNING, "Unpinning Collection %s", collection.getId());
    try {
      if (operation != null && !operation.isDone()) {
        // Waits for the pin to stop (one not started ends at once), so that it cannot block
        // purges or set a pin state after the unpin.
        operation.cancel();
        operation.waitForCompletion();
      }

      runAndWait(_operationFactory.createUnpinCollectionOperation(collection));
      runAndWait(_operationFactory.createClearPinFlagsOperation(collection));
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      DpsLog.w(DpsLogCategory.PINNING, "Unpin of Collection %s interrupted", collection.getId());
    }
    _unpinnedSignal.dispatch(collection);
  }

  /**
   * Pauses the pins under way, and holds back new ones, until {@link #resumeDownloads()}.
   */
  public synchronized void pauseDownloads() {
    if (_downloadsPaused) {
      return;
    }
    _downloadsPaused = true;

    for (PinCollectionOperationList operation : _pinOperations.values()) {
      if (!operation.isDone() && !_notStarted.contains(operation)) {
        operation.pause();
      }
    }
  }

  public synchronized void resumeDownloads() {
    if (!_downloadsPaused) {
      return;
    }
    _downloadsPaused = false;

    for (PinCollectionOperationList operation : _pinOperations.values()) {
      if (_notStarted.remove(operation)) {
        start(operation);
      } else if (!operation.isDone()) {
        operation.resume();
      }
    }
  }

  /**
   * A pin that completed is forgotten. A failed one is kept for the pin dialog; unless it failed
   * for a temporary reason (no network), which a resume may overcome, the collection is marked
   * pinned with error, since it is kept with what could be downloaded.
   */
  private void onPinEnded(PinCollectionOperationList operation, FilteredCollection collection) {
    final OperationState state = operation.getState();

    synchronized (this) {
      // An unpinned or replaced pin is not reported.
      if (_pinOperations.get(collection.getId()) != operation) {
        return;
      }
      if (state != OperationState.FAILED) {
        _pinOperations.remove(collection.getId());
      }
    }

    DpsLog.d(DpsLogCategory.PINNING, "Pin of Collection %s ended %s", collection.getId(), state);
    if (state == OperationState.COMPLETED) {
      _collectionEvents.trackDownloadCompleteByPinning(collection);
    } else if (state == OperationState.FAILED) {
      final Throwable throwable = operation.getThrowable();

      if (isNoStorage(throwable)) {
        _collectionEvents.trackDownloadTerminatedByNoStorage(collection);
      } else {
        _collectionEvents.trackDownloadTerminatedByError(collection);
      }

      if (!(throwable instanceof DistributionException
          && _pinUtils.isRecoverableException((DistributionException) throwable))) {
        DpsLog.w(DpsLogCategory.PINNING, "Collection %s pinned with error: %s", collection.getId(), throwable);
        try {
          _operationFactory.createSetCollectionPinnedWithErrorOperation(collection).start();
        } catch (Operation.DoubleStartException e) {
          DpsLog.e(DpsLogCategory.PINNING, e, "Could not mark Collection %s pinned with error", collection.getId());
        }
      }
    }
  }

  private void start(PinCollectionOperationList operation) {
    try {
      operation.start();
    } catch (Operation.DoubleStartException e) {
      DpsLog.e(DpsLogCategory.PINNING, e, "Pin operation started twice");
    }
  }

  private void runAndWait(Operation<?> operation) throws InterruptedException {
    try {
      operation.start();
      operation.waitForCompletion();
    } catch (Operation.DoubleStartException e) {
      DpsLog.e(DpsLogCategory.PINNING, e, "Unpin operation started twice");
    }
    if (operation.getState() == OperationState.FAILED) {
      DpsLog.e(DpsLogCategory.PINNING, operation.getThrowable(), "Unpin step failed");
    }
  }

  /**
   * True when the failure, or one of its causes, is a full disk.
   */
  private static boolean isNoStorage(Throwable throwable) {
    for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
      if (cause instanceof IOException && cause.getMessage() != null
          && (cause.getMessage().contains("ENOSPC") || cause.getMessage().contains("No space left"))) {
        return true;
      }
    }
    return false;
  }
}
