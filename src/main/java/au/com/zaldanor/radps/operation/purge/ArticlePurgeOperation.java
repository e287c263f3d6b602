/*
 * Removes an article's downloaded files from disk and keeps its stored download state in step with
 * the purge. doWork marks the article as purging and unparsed, persists that, deletes the temp
 * root and then the main root while summing the bytes removed, and persists the final state
 * whatever happens; getBytesPurged reports that sum afterwards.
 */
package au.com.zaldanor.radps.operation.purge;

import static au.com.zaldanor.radps.model.Article.DownloadPart.DOWNLOAD_INITIATED;
import static au.com.zaldanor.radps.model.Article.DownloadPart.NOTHING;
import static au.com.zaldanor.radps.model.Article.DownloadPart.PURGE_IN_PROGRESS;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class ArticlePurgeOperation extends AbstractPurgeOperation {

  // CHECKSTYLE:OFF
  @Inject FileUtils _fileUtils;
  // CHECKSTYLE:ON

  private long _bytesPurged = 0;
  private final Article _article;

  public ArticlePurgeOperation(Article article) {
    super(true);
    _article = article;
  }

  @Override
  Purgeable getPurgeable() {
    return _article;
  }

  @Override
  public void doWork() throws Throwable {
    DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of article %s", _article.getId());

    checkForInterruption();

    // Both flags are set and persisted before any file is touched, so the stored state shows a
    // purge under way while deletion runs.
    _article.setDownloaded(_key, this, PURGE_IN_PROGRESS);
    _article.setParsed(_key, this, false);

    _article.persist();
    try {
      File tempRoot = _article.getTempRoot();
      if ((tempRoot != null) && tempRoot.exists()) {
        // Plain assignment starts the total; for example 300 bytes here and 1200 from the main
        // root give 1500, while a null or absent root adds nothing.
        _bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
      }
      // This check sits inside the try, so an Exception thrown from it takes the catch path and
      // leaves the article marked as partially downloaded.
      checkForInterruption();

      File destRoot = _article.getRoot();
      if ((destRoot != null) && destRoot.exists()) {
        _bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
      }
      _article.setDownloaded(_key, this, NOTHING);
    } catch (Exception e) {
      // A failed purge leaves the article marked as partially downloaded, and fails the operation
      _article.setDownloaded(_key, this, DOWNLOAD_INITIATED);
      throw e;
    } finally {
      // Runs on both paths, storing NOTHING after a full purge or DOWNLOAD_INITIATED after a
      // failure.
      _article.persist();
    }

    DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of article %s", _article.getId());
  }

  @Override
  public boolean cancel() {
    DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of article %s", _article.getId());
    return super.cancel();
  }

  @Override
  long getBytesPurged() {
    return _bytesPurged;
  }

  @Override
  public String getThreadDescription() {
    return _article.getId();
  }
}
