/*
 * Reads manifest.json from a shared resource's root, parses it into a ManifestJsonDescriptor and
 * stores the result on the shared resource. The work runs only while no manifest is set, so a
 * repeat run does nothing. This uses the same null check as the parse step in
 * SharedResourceDownloadOperationList. The file must already have been written by
 * SharedResourceJsonDownloadOperation.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.articlemodel.parser.ManifestJsonReader;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.vo.ManifestJsonDescriptor;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.utils.FileUtils;
import au.com.zaldanor.radps.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;

public class SharedResourceJsonParseOperation extends Operation<OperationProgress>
{
	private final SharedResource _sharedResource;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final ManifestJsonReader _manifestJsonReader;

	public SharedResourceJsonParseOperation(SharedResource sharedResource,
	                                        FileUtils fileUtils,
	                                        StreamFactory streamFactory,
	                                        ManifestJsonReader manifestJsonReader)
	{
		super(true);

		// Neither cancelable nor pausable, matching the JSON download step before it.
		_isCancelable = false;
		_isPausable = false;

		_sharedResource = sharedResource;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_manifestJsonReader = manifestJsonReader;
	}

	@Override
	public void doWork() throws Throwable
	{
		// Guards against parsing twice when the operation is obtained again after a manifest is
		// already set.
		if (_sharedResource.getManifestJson() == null)
		{
			String basePath = _sharedResource.getRoot().getAbsolutePath();
			DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for shared resource %s at path %s", _sharedResource.getId(), basePath);
			// The path is built by joining the root path, the platform separator and the name the
			// download operation saves under.
			File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");

			// File access goes through the injected factories, not direct constructors.
			InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
			ManifestJsonDescriptor manifestJsonDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);
			// Once stored, getManifestJson is no longer null, so the list's parse step reports
			// that it is not needed.
			_sharedResource.setManifestJson(_key, this, manifestJsonDescriptor);
			DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for shared resource %s at path %s", _sharedResource.getId(), basePath);
		}
	}

	@Override
	public String getThreadDescription()
	{
		// The shared resource id labels the worker thread.
		return _sharedResource.getId();
	}
}
