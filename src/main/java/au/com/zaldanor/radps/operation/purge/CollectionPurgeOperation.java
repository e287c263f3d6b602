/*
 * Removes a filtered collection's downloaded files from disk and tracks the purge in the
 * collection's stored download state. doWork marks the collection as purging and persists it,
 * deletes the temp root and then the main root while adding up the bytes removed, and persists the
 * resulting state in a finally block; getBytesPurged reads the total once the work is done.
 */
package au.com.zaldanor.radps.operation.purge;

import static au.com.zaldanor.radps.model.FilteredCollection.DownloadPart.DOWNLOAD_INITIATED;
import static au.com.zaldanor.radps.model.FilteredCollection.DownloadPart.NOTHING;
import static au.com.zaldanor.radps.model.FilteredCollection.DownloadPart.PURGE_IN_PROGRESS;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class CollectionPurgeOperation extends AbstractPurgeOperation {

  // CHECKSTYLE:OFF
  @Inject FileUtils _fileUtils;
  // CHECKSTYLE:ON

  private long _bytesPurged = 0;
  private final FilteredCollection _collection;

  public CollectionPurgeOperation(FilteredCollection collection) {
    super(true);
    _collection = collection;
  }

  @Override
  Purgeable getPurgeable() {
    return _collection;
  }

  @Override
  public void doWork() throws Throwable {
    DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of collection %s", _collection.getId());

    checkForInterruption();

    // Unlike the article purge, no parsed flag is cleared here; only the download state changes,
    // and it is persisted before deletion starts.
    _collection.setDownloaded(_key, PURGE_IN_PROGRESS);

    _collection.persist();
    try {
      File tempRoot = _collection.getTempRoot();
      if ((tempRoot != null) && tempRoot.exists()) {
        // The first delete assigns rather than adds, so the total starts here; 500 bytes from the
        // temp root plus 2000 from the main root report 2500, and a null or missing root
        // contributes zero.
        _bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
      }
      // Inside the try, so an Exception from this check resets the state to DOWNLOAD_INITIATED and
      // is rethrown.
      checkForInterruption();

      File destRoot = _collection.getRoot();
      if ((destRoot != null) && destRoot.exists()) {
        _bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
      }
      _collection.setDownloaded(_key, NOTHING);
    } catch (Exception e) {
      // A failed purge leaves the collection marked as partially downloaded, and fails the operation
      _collection.setDownloaded(_key, DOWNLOAD_INITIATED);
      throw e;
    } finally {
      // Whichever state was set last, NOTHING on success or DOWNLOAD_INITIATED on failure, is
      // stored here.
      _collection.persist();
    }

    DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of collection %s", _collection.getId());
  }

  @Override
  public boolean cancel() {
    DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of collection %s", _collection.getId());
    return super.cancel();
  }

  @Override
  long getBytesPurged() {
    return _bytesPurged;
  }

  @Override
  public String getThreadDescription() {
    return _collection.getId();
  }
}
