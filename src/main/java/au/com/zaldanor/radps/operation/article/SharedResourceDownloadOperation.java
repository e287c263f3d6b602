package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadManager;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadTask;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.vo.Resource;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.FileListDownloadProgress;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.utils.NameValuePair;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Downloads a single shared resource.
 */
public class SharedResourceDownloadOperation extends FileListDownloadOperation {

	/**
	 * The shared resource.
	 */
	private final SharedResource _sharedResource;

	/**
	 * The shared resource id.
	 */
	private final String _sharedResourceId;

	/**
	 * The valid resources list.
	 */
	private final Map<String, Resource> _validResources = new HashMap<String, Resource>();

	/**
	 * Instantiates a new shared resource download operation.
	 * 
	 * @param sharedResource The shared resource to download.
	 * @param progressListener The the download progress listener.
	 * @param downloadManager The instance of the download manager.
	 * @param executor The background executor.
	 * @param threadUtils The thread utilities.
	 * @param settingsService The settings service.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public SharedResourceDownloadOperation(SharedResource sharedResource,
			DownloadTaskProgressListener progressListener,
			DpsDownloadManager downloadManager,
			BackgroundExecutor executor,
			ThreadUtils threadUtils,
			SettingsService settingsService) throws IOException {
		super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), progressListener, downloadManager,
				threadUtils,
				executor, settingsService);
		// Neither cancelable nor pausable. cancel and pause below still log and then defer to the
		// superclass.
		_isCancelable = false;
		_isPausable = false;
		_sharedResource = sharedResource;
		_sharedResourceId = sharedResource.getId();
	}

	/**
	 * Gets the shared resource
	 * @return the shared resource
	 */
	@Override
	protected Purgeable getPurgeable() {
		return _sharedResource;
	}

	/**
	 * Starts the downloads.
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	@Override
	protected void startDownloads() throws IOException {
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Initializing download for shared resource: %s", _sharedResourceId);

		String sharedResourceRoot = _sharedResource.getManifestJsonHref();
		Collection<Resource> resources = _sharedResource.getManifestJson().resources.values();
		if (resources != null) {
			List<NameValuePair> headers = new ArrayList<NameValuePair>();
			// A PriorityQueue orders by Resource's natural ordering, so Resource must be
			// Comparable. Only poll returns items in priority order, which decides which downloads
			// start first.
			PriorityQueue<Resource> prioritizedResources = new PriorityQueue<Resource>(resources);
			Resource resource = prioritizedResources.poll();
			while (resource != null) {
				String sharedResourceUrl = _settingsService.createDeliveryUrl(resource.href);
				// The manifest href prefix is stripped but its last character is kept. With root
				// "a/b/" (length 4) and href "a/b/img/x.png", substring(3) gives "/img/x.png".
				// Every href is expected to start with the root, and a shorter href throws.
				String dest = resource.href.substring(sharedResourceRoot.length() - 1);
				// Keyed by dest so getOperationProgress can look up the declared length from a
				// task's source. The two strings must match for a resource to count toward
				// progress.
				_validResources.put(dest, resource);
				prepareAndStartDownload(sharedResourceUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(),
						dest, resource.md5, headers, true);
				resource = prioritizedResources.poll();
			}
		}
	}

	/**
	 * Should download.
	 * @param source {@inheritDoc}
	 * @return {@inheritDoc}
	 */
	@Override
	protected boolean shouldDownload(String source) {
		// Every listed resource is downloaded and none are skipped.
		return true;
	}

	/**
	 * Do work.
	 *
	 * @throws Throwable the throwable
	 */
	@Override
	public void doWork() throws Throwable {
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning download for shared resource: %s", _sharedResourceId);
		super.doWork();
	}

	/**
	 * Cancel.
	 *
	 * @return true, if successful
	 */
	@Override
	public boolean cancel() {
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Cancelling download for shared resource: %s", _sharedResourceId);
		return super.cancel();
	}

	/**
	 * Pause.
	 *
	 * @return true, if successful
	 */
	@Override
	public boolean pause() {
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Pausing download for shared resource: %s", _sharedResourceId);
		return super.pause();
	}

	/**
	 * Resume.
	 *
	 * @return true, if successful
	 */
	@Override
	public boolean resume() {
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Resuming download for shared resource: %s", _sharedResourceId);
		return super.resume();
	}

	/**
	 * Called upon operation success.
	 */
	@Override
	protected void onOperationSuccess() {
		// The download flag is set only on success. A persist failure is only logged, so the
		// in-memory flag stays set while the stored one may not be.
		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON_RESOURCES);
		try {
			_sharedResource.persist();
		}
		catch (SQLException e) {
			DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e,
					"Failed to persist resources download flag for shared resource: %s", _sharedResourceId);
		}
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful download for shared resource: %s", _sharedResourceId);
	}

	/**
	 * Called upon operation failure.
	 */
	@Override
	protected void onOperationFailure() {
		DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed download for shared resource: %s", _sharedResourceId);
	}

	/**
	 * Gets the operation progress.
	 * 
	 * @param pendingDownloads
	 *            The pending downloads.
	 * @return The operation progress.
	 */
	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
		// The maximum progress is the sum of the manifest lengths of the pending tasks. For
		// example, tasks of 100 and 250 bytes give 350. Tasks with no source are skipped silently,
		// and those with an unknown source are skipped with a warning.
		int maxProgress = 0;
		for (DpsDownloadTask task : pendingDownloads.values()) {
			String source = _taskToSourceMap.get(task);
			if (source != null) {
				Resource resource = _validResources.get(source);
				if (resource != null) {
					maxProgress += resource.length;
				} else {
					DpsLog.w(DpsLogCategory.SHARED_RESOURCE,
							"Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s",
							source);
				}
			}
		}
		return new FileListDownloadProgress(maxProgress);
	}

	/**
	 * Gets the thread description.
	 * 
	 * @return The thread description.
	 */
	@Override
	public String getThreadDescription() {
		return _sharedResourceId;
	}
}
