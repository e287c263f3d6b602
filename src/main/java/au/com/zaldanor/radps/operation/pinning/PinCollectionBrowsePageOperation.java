/*
 * Pins a collection's browse page. doWork blocks purging of the collection, persists the
 * DOWNLOAD_INITIATED mark, and then builds a download request for the background image, when the
 * layout uses one, and for each card thumbnail that is not hidden. Each thumbnail is sized by its
 * card's distilled template for the current orientation. Images already in the Glide disk cache
 * are copied into the collection root and get no request. The inherited doWork is invoked only
 * once _downloadRequests is complete, and startDownloads reads that list. onOperationSuccess
 * records the BROWSE_PAGE part.
 */
package au.com.zaldanor.radps.operation.pinning;

import android.util.SparseArray;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadManager;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadTask;
import au.com.zaldanor.radps.glide.DpsDiskLruCacheWrapper;
import au.com.zaldanor.radps.glide.DpsGlideUrl;
import au.com.zaldanor.radps.glide.DpsOriginalKey;
import au.com.zaldanor.radps.glide.DpsSafeKeyGenerator;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.CardMatrix;
import au.com.zaldanor.radps.model.CardTemplate;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.DistilledCardTemplate;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.Layout;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.joins.LayoutCardTemplate;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import com.bumptech.glide.signature.EmptySignature;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Fetches the resources from the target server that are used in a Collection's
 * browse page (but NOT the articles!).
 * 
 * Images already present in the Glide disk cache are copied instead of being
 * downloaded again.
 */
public class PinCollectionBrowsePageOperation extends
        FileListDownloadOperation {
    // -- Static Variables -------------------------------------------------------

    private static final Object DIRECTORY_LOCK = new Object();

    // -- Instance Variables -----------------------------------------------------

    @Inject
    DpsSafeKeyGenerator _safeKeyGenerator;
    @Inject
    PurgeManager _purgeManager;

    private final DeviceUtils _deviceUtils;
    /**
     * Only doWork adds to this list, one entry per image that is not found in the Glide cache;
     * startDownloads iterates it.
     */
    private final ArrayList<DownloadRequest> _downloadRequests = new ArrayList<DownloadRequest>();

    private final FilteredCollection _collection;
    private final String _collectionId;

    // -- Initialization ---------------------------------------------------------

    public PinCollectionBrowsePageOperation(FilteredCollection collection,
            DownloadTaskProgressListener progressListener,
            DpsDownloadManager dpsDownloadManager, BackgroundExecutor executor,
            ThreadUtils threadUtils, SettingsService settingsService,
            DeviceUtils deviceUtils) throws IOException {
        // Downloads are staged in the collection's temp root and finish in its root, the same
        // roots that doWork stores in each request.
        super(true, collection.getTempRoot(), collection.getRoot(),
                progressListener, dpsDownloadManager, threadUtils, executor,
                settingsService);

        _collection = collection;
        _collectionId = collection.getId();
        _deviceUtils = deviceUtils;
    }

    // -- Logic ------------------------------------------------------------------

    /*
     * @see
     * au.com.zaldanor.radps.operation.FileListDownloadOperation#getPurgeable()
     */
    @Override
    protected Purgeable getPurgeable() {
        return _collection;
    }

    /*
     * @see au.com.zaldanor.radps.operation.FileListDownloadOperation#startDownloads
     * ()
     */
    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
                "Initializing download for browse page: %s", _collectionId);

        for (DownloadRequest request : _downloadRequests) {
            DpsLog.v(DpsLogCategory.PINNING, "PinCollectionBrowsePageOperation: initiate download %s", request.url);
            // Each request's roots and file name come from doWork, so every file lands in the
            // collection root under its Glide safe key.
            prepareAndStartDownload(request.url, request.tempRoot, request.destRoot,
                    request.fileName, null, null, true);
        }
    }

    /*
     * @see au.com.zaldanor.radps.operation.FileListDownloadOperation#shouldDownload
     * (java.lang.String)
     */
    @Override
    protected boolean shouldDownload(String source) {
        // for a browse page, all files must be downloaded if it is started
        return true;
    }

    /**
     * The order matters: the purge blocker and the persisted initiated mark come before any
     * request is built, and super.doWork comes last, so the request list is full when the
     * inherited work starts.
     */
    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
                "Beginning download for browse page: %s", _collectionId);

        // The blocker is registered first so the collection is kept from being purged while its
        // browse page is fetched.
        _purgeManager.registerPurgeBlocker(_collection, _collection, true);

        _collection.setDownloaded(_key,
                FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
        _collection.persist();

        final Layout layout = _collection.getLayout();

        // The background image is used only when the layout wants one and the collection has an
        // href. Its key is built the same way as the thumbnail keys, from a DpsGlideUrl wrapped in
        // a DpsOriginalKey with an empty signature. A Glide copy and a download therefore share
        // one safe file name.
        if (layout.useBackgroundImage()
                && _collection.getBackgroundHref() != null) {
            final String url = _settingsService.createDeliveryUrl(
                    _collection.getId(),
                    _collection.getBackgroundHref());
            final DpsGlideUrl glideUrl = new DpsGlideUrl(_collection, url, null);
            final DpsOriginalKey glideKey = new DpsOriginalKey(
                    glideUrl.getCacheKey(), EmptySignature.obtain());
            // The safe key serves as the file name: it is the copy target in getImageFromGlide and
            // the destination name of any download.
            final String fileName = _safeKeyGenerator.getSafeKey(glideKey);

            if (!getImageFromGlide(glideKey, fileName)) {
                final DownloadRequest request = new DownloadRequest();
                request.url = url;
                request.tempRoot = _collection.getTempRoot();
                request.destRoot = _collection.getRoot();
                request.fileName = fileName;
                _downloadRequests.add(request);
            }
        }

        // Maps each layout template index to its distilled template for the current orientation,
        // or to null. Example: a template at index 3 whose distilled image is 300 by 200 makes its
        // cards request a thumbnail href for 300, 200 and the device's image size percent. A null
        // entry selects the default href.
        final SparseArray<DistilledCardTemplate> templates = new SparseArray<DistilledCardTemplate>();
        final CardMatrix matrix = _collection.getMatrix();

        for (LayoutCardTemplate lct : _collection.getLayout()
                .getCardTemplates()) {
            final CardTemplate template = lct.getCardTemplate();

            if (template.hasDistilled(matrix,
                    _deviceUtils.getCurrentOrientation())) {
                templates.put(
                        template.getIndex(),
                        template.getDistilled(matrix,
                                _deviceUtils.getCurrentOrientation()));
            } else {
                // For templates.get, an explicit null acts the same as a missing index: both
                // choose the default href.
                templates.put(template.getIndex(), null);
            }
        }

        final List<ISignalingPagedChunk> chunks = _collection.getChunks()
                .getChunks();

        for (ISignalingPagedChunk chunk : chunks) {
            final List<CollectionElement> elements = chunk.getElementsClone();

            for (CollectionElement element : elements) {
                // Checked for each element, so a large collection can be interrupted while
                // requests are still being built.
                checkForInterruption();

                final ContentElement content = element.getContentElement();

                if (content instanceof Article
                        && ((Article) content).hideFromBrowsePage()) {
                    // cards hidden from browse page must never be fetched
                    continue;
                }

                // Any content that is not a hidden article gets a thumbnail request, including
                // content that is not an article; its card template index chooses the sized or the
                // default href.
                final DistilledCardTemplate dct = templates.get(element
                        .getCardTemplate().getIndex());
                final String url;

                if (dct != null) {
                    url = _settingsService.createDeliveryUrl(
                            content.getId(),
                            content.getDynamicThumbnailHref().getHrefForSize(
                                    dct.image.width, dct.image.height,
                                    _deviceUtils.getImageSizePercent()));
                } else {
                    url = _settingsService
                            .createDeliveryUrl(content.getId(),
                                    content.getDynamicThumbnailHref()
                                            .getDefaultHref());
                }

                final DpsGlideUrl glideUrl = new DpsGlideUrl(content, url, null);
                final DpsOriginalKey glideKey = new DpsOriginalKey(
                        glideUrl.getCacheKey(), EmptySignature.obtain());
                final String fileName = _safeKeyGenerator.getSafeKey(glideKey);

                // A thumbnail already in the Glide cache is copied at once and queued for no
                // download, so there can be fewer requests than elements.
                if (!getImageFromGlide(glideKey, fileName)) {
                    final DownloadRequest request = new DownloadRequest();
                    request.url = url;
                    request.tempRoot = _collection.getTempRoot();
                    request.destRoot = _collection.getRoot();
                    request.fileName = fileName;
                    _downloadRequests.add(request);
                }
            }
        }

        super.doWork();
    }

    /*
     * (non-Javadoc)
     * 
     * @see au.com.zaldanor.radps.operation.Operation#cancel()
     */
    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
                "Cancelling download for browse page: %s", _collectionId);
        return super.cancel();
    }

    /*
     * (non-Javadoc)
     * 
     * @see au.com.zaldanor.radps.operation.Operation#pause()
     */
    @Override
    public boolean pause() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
                "Pausing download for browse page: %s", _collectionId);
        return super.pause();
    }

    /*
     * (non-Javadoc)
     * 
     * @see au.com.zaldanor.radps.operation.Operation#resume()
     */
    @Override
    public boolean resume() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
                "Resuming download for browse page: %s", _collectionId);
        return super.resume();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * au.com.zaldanor.radps.operation.FileListDownloadOperation#onOperationSuccess(
     * )
     */
    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
                "Successful download for browse page: %s", _collectionId);

        // The flag is set in memory first. An SQLException from persist is only logged, so the
        // operation still ends on the success path while the flag may be left unsaved.
        _collection.setDownloaded(_key,
                FilteredCollection.DownloadPart.BROWSE_PAGE);

        try {
            _collection.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PINNING, e,
                    "Failed to persist Collection changes");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * au.com.zaldanor.radps.operation.FileListDownloadOperation#onOperationFailure
     * ()
     */
    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.BROWSE_PAGE_DOWNLOAD,
                "Failed download for browse page: %s", _collectionId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * au.com.zaldanor.radps.operation.FileListDownloadOperation#getOperationProgress
     * (java.util.HashMap)
     */
    @Override
    protected OperationProgress getOperationProgress(
            HashMap<File, DpsDownloadTask> files) {
        // No progress object is built from the file map, whatever it contains.
        return null;
    }

    // -- Utils ------------------------------------------------------------------

    /*
     * @see au.com.zaldanor.radps.operation.Operation#getThreadDescription()
     */
    @Override
    public String getThreadDescription() {
        return _collectionId;
    }

    /**
     * Copies a cached Glide image into the collection root under fileName and returns true. It
     * returns false when the cache wrapper is absent, when the key is not cached, or when any step
     * throws; in each of these cases the caller queues a download instead.
     */
    private boolean getImageFromGlide(DpsOriginalKey key, String fileName) {
        boolean result = false;

        try {
            File file = null;

            if (DpsDiskLruCacheWrapper.get() != null) {
                file = DpsDiskLruCacheWrapper.get().get(key);
            }

            if (file != null) {
                // retrieved from glide
                final File destFile = new File(_collection.getRoot(), fileName);

                // mkdirs runs under a static lock, so directory creation is serialized across all
                // instances of this operation.
                synchronized (DIRECTORY_LOCK) {
                    destFile.getParentFile().mkdirs();
                }

                Files.copy(file, destFile);

                result = true;
                DpsLog.v(DpsLogCategory.PINNING, "PinCollectionBrowsePageOperation: "
                        + "retrieved from Glide %s", key);
            }
        } catch (Exception e) {
            // IGNORE - the image will be downloaded instead
        }

        return result;
    }

    /**
     * Holds one pending download. doWork creates and fills it, and startDownloads reads its four
     * fields.
     */
    private class DownloadRequest {
        public String url;
        public File tempRoot;
        public File destRoot;
        public String fileName;
    }
}
