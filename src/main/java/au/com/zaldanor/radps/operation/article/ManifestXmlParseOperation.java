package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.articlemodel.parser.ArticleManifestXmlReader;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.vo.ArticleManifestDescriptor;
import au.com.zaldanor.radps.model.vo.Resource;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.FileUtils;
import au.com.zaldanor.radps.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * The Class ManifestXmlParseOperation.
 */
public class ManifestXmlParseOperation extends Operation<OperationProgress> {
	/**
	 * The file utils.
	 */
	private final FileUtils _fileUtils;

	/**
	 * The database utils.
	 */
	private final DatabaseUtils _databaseUtils;

	/**
	 * The stream factory.
	 */
	private final StreamFactory _streamFactory;

	/**
	 * The article manifest xml reader.
	 */
	private final ArticleManifestXmlReader _articleManifestXmlReader;

	/**
	 * The article.
	 */
	private final Article _article;

	/**
	 * Instantiates a new manifest xml parse operation.
	 * 
	 * @param article
	 *            The article.
	 * @param fileUtils
	 *            The file utilities.
	 * @param databaseUtils
	 *            The database utilities.
	 * @param streamFactory
	 *            The stream factory.
	 * @param articleManifestXmlReader
	 *            The article manifest xml reader.
	 */
	public ManifestXmlParseOperation(Article article, FileUtils fileUtils, DatabaseUtils databaseUtils,
			StreamFactory streamFactory, ArticleManifestXmlReader articleManifestXmlReader) {
		super(true);
		_isCancelable = true;

		_article = article;
		_fileUtils = fileUtils;
		_databaseUtils = databaseUtils;
		_streamFactory = streamFactory;
		_articleManifestXmlReader = articleManifestXmlReader;
	}

	/**
	 * Purge manager.
	 */
	@Inject
	PurgeManager _purgeManager;

	/**
	 * Do work.
	 * 
	 * @throws Throwable
	 *             the throwable
	 */
	@Override
	public void doWork() throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse:%s", DpsLog.getName(_article));
		// Parsing runs only once per article. If a manifest is already set, the operation does
		// nothing.
		if (_article.getManifest() == null) {
			String basePath = _article.getRoot().getAbsolutePath();
			DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning manifest parse for article %s at path %s",
					_article.getId(), basePath);
			File manifestXmlFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.xml");
			InputStream isManifestXml = _streamFactory.createFileInputStream(manifestXmlFile);
			ArticleManifestDescriptor manifest = _articleManifestXmlReader.readArticleManifestXml(isManifestXml);
			// Files from other versions are reused only while this article is not yet installed.
			if (!_article.isInstalled(false)) {
				handleResourceFromOtherVersionIfAny(manifest, _article);
			}
			// if html type, combine all resource objects to shared resources
			if (manifest.isHtmlIndexType()) {
				// For the HTML index type, every resource in the manifest also becomes a shared
				// resource. The array is sized to the collection so toArray fills it in place.
				Collection<Resource> resources = manifest.resources.values();
				manifest.sharedResources = resources.toArray(new Resource[resources.size()]);
			}
			// The manifest is stored last, so it becomes visible only after any reused files have
			// been copied in.
			_article.setManifest(_key, this, manifest);
			DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed manifest parse for article %s at path %s",
					_article.getId(), basePath);
			DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse Done: %s", DpsLog.getName(_article));
		}
	}

	/**
	 * Gets the thread description.
	 * 
	 * @return The thread description.
	 */
	@Override
	public String getThreadDescription() {
		return _article.getId();
	}

	/**
	 * Handle resource from other version if any.
	 * 
	 * @param manifest
	 *            The manifest.
	 * @param article
	 *            The article.
	 */
	private void handleResourceFromOtherVersionIfAny(ArticleManifestDescriptor manifest, Article article) {
		// With no resources there is nothing to reuse, and the database is not queried.
		if (manifest.resources == null || manifest.resources.isEmpty())
			return;
		HashMap<String, HashMap<String, ResourceWithBasePath>> priorResourceMap = new HashMap<String, HashMap<String, ResourceWithBasePath>>();
		List<Article> priorArticles = _databaseUtils.getOtherVersionArticles(article.getEntityId(), article.getId());
		if (priorArticles == null || priorArticles.isEmpty())
			return;
		for (Article priorArticle : priorArticles) {
			// Each prior version is blocked from purging while its files may serve as copy
			// sources. All of them are unblocked after the copy loop.
			_purgeManager.registerPurgeBlocker(priorArticle, this, false);
			updateOtherResourceMap(priorResourceMap, priorArticle);
		}
		boolean copied = false;
		for (Resource resource : manifest.resources.values()) {
			// The non-short-circuit |= means every resource is still tried after one copy
			// succeeds.
			copied |= copyOtherResourceIfMatch(priorResourceMap, resource, article);
		}
		for (Article priorArticle : priorArticles) {
			_purgeManager.unregisterPurgeBlocker(priorArticle, this, false, false);
		}
		if (copied) {
			// The purgeable size is recomputed only when at least one file was actually copied.
			_purgeManager.updatePurgeableSize(_article);
		}
	}

	/**
	 * Update other resource map.
	 * 
	 * @param map
	 *            The map.
	 * @param article
	 *            The article.
	 */
	private void updateOtherResourceMap(HashMap<String, HashMap<String, ResourceWithBasePath>> map, Article article) {
		// A failure on one prior article is logged and skipped. Any entries already added from it
		// stay in the map.
		try {
			String basePath = article.getRoot().getAbsolutePath();
			File otherManifestXmlFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.xml");
			InputStream isManifestXml = _streamFactory.createFileInputStream(otherManifestXmlFile);
			ArticleManifestDescriptor otherManifestDesc = _articleManifestXmlReader.readArticleManifestXml(isManifestXml);
			if (otherManifestDesc == null || otherManifestDesc.resources == null) {
				return;
			}
			for (Resource resource : otherManifestDesc.resources.values()) {
				ResourceWithBasePath resourceWithBasePath = new ResourceWithBasePath(resource, basePath);
				// The map is keyed by href, then by md5. The first prior article to supply a given
				// href and md5 pair wins, and later duplicates are ignored.
				HashMap<String, ResourceWithBasePath> hRefEntry = map.get(resource.href);
				if (hRefEntry != null) {
					ResourceWithBasePath md5entry = hRefEntry.get(resource.md5);
					if (md5entry == null) {
						hRefEntry.put(resource.md5, resourceWithBasePath);
					}
				} else {
					map.put(resource.href, new HashMap<String, ResourceWithBasePath>());
					map.get(resource.href).put(resource.md5, resourceWithBasePath);
				}
			}
		} catch (Exception e) {
			DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, "updateOtherResourceMap failed on %s", article.getId());
		}
	}

	/**
	 * Copy other resource if match.
	 * 
	 * @param map
	 *            The map.
	 * @param currentResource
	 *            The current resource.
	 * @param currentArticle
	 *            The current article.
	 * @return true, if successful.
	 */
	private boolean copyOtherResourceIfMatch(HashMap<String, HashMap<String, ResourceWithBasePath>> map,
			Resource currentResource, Article currentArticle) {
		String currentArticleBasePath = currentArticle.getRoot().getAbsolutePath();
		File toFile = _fileUtils.createFile(currentArticleBasePath + File.separatorChar + currentResource.href);
		boolean copied = false;
		// The resolved destination must stay inside the article folder. Hrefs that climb out, for
		// example through "..", are skipped with a warning.
		if (!isWithinBasePath(currentArticleBasePath, toFile)) {
			DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, "Resource %s is outside of article folder", currentResource.href);
			return copied;
		}
		// Existing files are never overwritten.
		if (!toFile.exists()) {
			HashMap<String, ResourceWithBasePath> hRefEntry = map.get(currentResource.href);
			if (hRefEntry != null) {
				ResourceWithBasePath md5entry = hRefEntry.get(currentResource.md5);
				if (md5entry != null) {
					String otherArticleBasePath = md5entry.basePath;
					File fromFile = _fileUtils.createFile(otherArticleBasePath + File.separatorChar
							+ md5entry.resource.href);
					try {
						// A source is copied only if it lies inside its own article folder,
						// exists, and has the length declared in that version's manifest. Any
						// mismatch skips it.
						if (isWithinBasePath(otherArticleBasePath, fromFile) && fromFile.exists()
								&& fromFile.length() == md5entry.resource.length) {
							// The href may contain subfolders, so the destination's parent
							// directories are created first.
							toFile.getParentFile().mkdirs();
							_fileUtils.copy(fromFile, toFile);
							copied = true;
						}
					} catch (IOException e) {
						DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, "Failed to copy %s to %s", fromFile.toString(),
								toFile.toString());
					}
				}
			}
		}
		return copied;
	}

	/**
	 * Checks whether a file lies inside the given base path.
	 * 
	 * @param basePath
	 *            The base path.
	 * @param file
	 *            The file.
	 * @return true, if the file is located below the base path.
	 */
	private static boolean isWithinBasePath(String basePath, File file) {
		try {
			// Both paths are canonicalised so ".." segments are resolved before comparing. The
			// trailing separator matters: with base /data/a, the file /data/a/../ab/x resolves to
			// /data/ab/x. That passes a plain startsWith("/data/a") but fails the prefix
			// "/data/a/".
			String base = new File(basePath).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside the base.
			return false;
		}
	}

	/**
	 * The Class ResourceWithBasePath.
	 */
	private static class ResourceWithBasePath {

		/**
		 * The base path.
		 */
		public final String basePath;

		/**
		 * The resource.
		 */
		public final Resource resource;

		/**
		 * Instantiates a new resource with base path.
		 * 
		 * @param resource
		 *            The resource.
		 * @param basePath
		 *            The base path.
		 */
		public ResourceWithBasePath(Resource resource, String basePath) {
			// Pairs a prior version's resource with that version's folder so the source file can
			// be located.
			this.basePath = basePath;
			this.resource = resource;
		}
	}
}
