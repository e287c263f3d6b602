/*
 * Downloads one shared resource's manifest.json into that resource's root, using the
 * FileListDownloadOperation base. doWork first fills the request headers and the delivery URL,
 * then hands control to the superclass doWork. startDownloads reads both of those fields, so they
 * must be set first. On success the JSON part is flagged on the shared resource and persisted.
 * That flag is what the first step of the shared resource download list checks.
 */
package au.com.zaldanor.radps.operation.article;

import android.util.Base64;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadManager;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadTask;
import au.com.zaldanor.radps.entitlement.Entitlement;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.enums.AccessState;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.utils.NameValuePair;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class SharedResourceJsonDownloadOperation extends FileListDownloadOperation
{
	private final Collection _collection;
	private final Article _article;
	private final SharedResource _sharedResource;
	private final String _sharedResourceId;

	/**
	 * Both stay null until doWork runs; startDownloads depends on them.
	 */
	private List<NameValuePair> _headers = null;
	private String _sharedResourceJsonUrl = null;

	/**
	 * Filled by the inject adapter rather than the constructor, so it is null until injection has
	 * happened.
	 */
	@Inject
	EntitlementService _entitlementService;

	public SharedResourceJsonDownloadOperation(Collection collection,
	                                           Article article,
	                                           SharedResource sharedResource,
	                                           DpsDownloadManager downloadManager,
	                                           ThreadUtils threadUtils,
	                                           BackgroundExecutor executor,
	                                           SettingsService settingsService) throws IOException
	{
		// The resource's temp root and root passed here are the same pair given again to
		// prepareAndStartDownload.
		super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), null, downloadManager, threadUtils, executor, settingsService);

		_isCancelable = false;
		_isPausable = false;

		_collection = collection;
		_article = article;
		_sharedResource = sharedResource;
		_sharedResourceId = sharedResource.getId();
	}

	@Override
	protected Purgeable getPurgeable()
	{
		return _sharedResource;
	}

	@Override
	public void doWork() throws Throwable
	{
		// The header list is rebuilt on each doWork, so running again does not add duplicate
		// headers.
		_headers = new ArrayList<>();
		// Only protected articles send entitlement headers. Otherwise the list stays empty and the
		// request goes out without them.
		if (_article.getAccessState() == AccessState.PROTECTED)
		{
			// Collection product ids come first, then the article's. For example, collection [A]
			// and article [B, C] give [A, B, C].
			Entitlement entitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(Iterables.concat(_collection.getProductIds(), _article.getProductIds())));
			// With no entitlement, or one that does not grant access, no headers are added and the
			// download still proceeds.
			if (entitlement != null && entitlement.isEntitlement())
			{
				_headers.add(new NameValuePair("x-es-signature", entitlement.getSignature()));
				_headers.add(new NameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
				// The access ticket is sent as Base64 of its UTF-8 bytes. NO_WRAP keeps line
				// breaks out of the header value.
				_headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(entitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
			}
		}

		// The URL is built from the manifest href by the settings service's delivery URL helper.
		_sharedResourceJsonUrl = _settingsService.createDeliveryUrl(_sharedResource.getManifestJsonHref());

		// Called last, after the headers and URL it relies on are set.
		super.doWork();
	}

	@Override
	protected boolean shouldDownload(String source)
	{
		// Every source is accepted.
		return true;
	}

	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
	{
		// No progress object is produced, and updateProgress below ignores what it gets.
		return null;
	}

	@Override
	protected void updateProgress(OperationProgress progress)
	{
	}

	@Override
	protected void startDownloads() throws Exception
	{
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning json download for shared resource: %s", _sharedResourceId);
		// The file is saved as manifest.json, the same name SharedResourceJsonParseOperation reads
		// from the resource root.
		prepareAndStartDownload(_sharedResourceJsonUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), "manifest.json", null, _headers, true);
	}

	@Override
	protected void onOperationSuccess()
	{
		// The flag is set in memory before persisting. If persisting fails, the error is only
		// logged and the flag stays in memory. The operation still ends on the success path.
		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON);

		try
		{
			_sharedResource.persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist json download flag for shared resource: %s", _sharedResourceId);
		}

		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful json download for shared resource: %s", _sharedResourceId);
	}

	@Override
	protected void onOperationFailure()
	{
		// Only logged. The JSON flag stays unset, so the list's download step still counts as
		// needed afterwards.
		DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed json download for shared resource: %s", _sharedResourceId);
	}
}
