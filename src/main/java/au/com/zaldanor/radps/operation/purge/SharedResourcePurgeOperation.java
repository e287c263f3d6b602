/*
 * Deletes a shared resource's files from disk and keeps its stored download state matched to the
 * purge. doWork marks the resource as purging, persists that, removes the temp root and then the
 * main root while totalling the bytes freed, and persists the final state in a finally block.
 * getBytesPurged returns the total, which covers only the roots that existed.
 */
package au.com.zaldanor.radps.operation.purge;

import static au.com.zaldanor.radps.model.SharedResource.DownloadPart.DOWNLOAD_INITIATED;
import static au.com.zaldanor.radps.model.SharedResource.DownloadPart.NOTHING;
import static au.com.zaldanor.radps.model.SharedResource.DownloadPart.PURGE_IN_PROGRESS;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class SharedResourcePurgeOperation extends AbstractPurgeOperation {

  // CHECKSTYLE:OFF
  @Inject FileUtils _fileUtils;
  // CHECKSTYLE:ON

  private long _bytesPurged = 0;
  private final SharedResource _sharedResource;

  public SharedResourcePurgeOperation(SharedResource sharedResource) {
    super(true);
    _sharedResource = sharedResource;
  }

  @Override
  Purgeable getPurgeable() {
    return _sharedResource;
  }

  @Override
  public void doWork() throws Throwable {
    DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of shared resource %s", _sharedResource
        .getId());

    checkForInterruption();

    // Persisted straight after, before any deletion, so the stored state shows the purge while
    // files are being removed.
    _sharedResource.setDownloaded(_key, PURGE_IN_PROGRESS);

    _sharedResource.persist();
    try {
      File tempRoot = _sharedResource.getTempRoot();
      if ((tempRoot != null) && tempRoot.exists()) {
        // Assignment begins the total and the second delete adds to it; 100 bytes here plus 900
        // below give 1000, and a null or nonexistent root is skipped.
        _bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
      }
      // Inside the try, so an Exception raised here is handled by the catch below like a failed
      // delete.
      checkForInterruption();

      File destRoot = _sharedResource.getRoot();
      if ((destRoot != null) && destRoot.exists()) {
        _bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
      }
      _sharedResource.setDownloaded(_key, NOTHING);
    } catch (Exception e) {
      // A failed purge leaves the resource marked as partially downloaded
      _sharedResource.setDownloaded(_key, DOWNLOAD_INITIATED);
    } finally {
      // Stores NOTHING after a full purge or DOWNLOAD_INITIATED after a caught Exception.
      _sharedResource.persist();
    }

    // Also reached after a caught Exception, since the catch above does not rethrow, so this line
    // alone does not show that the purge succeeded.
    DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of shared resource %s", _sharedResource
        .getId());
  }

  @Override
  public boolean cancel() {
    DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of shared resource %s", _sharedResource
        .getId());
    return super.cancel();
  }

  @Override
  long getBytesPurged() {
    return _bytesPurged;
  }

  @Override
  public String getThreadDescription() {
    return _sharedResource.getId();
  }
}
