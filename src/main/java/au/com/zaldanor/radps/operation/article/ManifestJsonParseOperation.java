/*
 * Turns an article's manifest.json into stored links between the article and its shared resources.
 * doWork parses the file only when the article has no manifest descriptor yet. Then, for each
 * listed shared resource that is not already linked, it fetches that resource's descriptor over
 * HTTP, gets or creates the SharedResource entity and links it to the article, reusing an existing
 * ArticleSharedResource where one matches. After the loop it updates the article's purge blockers.
 * The injected fields are filled after construction, so they must be set before doWork runs.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.articlemodel.parser.ManifestJsonReader;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.model.vo.ManifestJsonDescriptor;
import au.com.zaldanor.radps.model.vo.Resource;
import au.com.zaldanor.radps.model.vo.SharedResourceDescriptor;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.utils.FileUtils;
import au.com.zaldanor.radps.utils.HttpUtils;
import au.com.zaldanor.radps.utils.factories.StreamFactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;

public class ManifestJsonParseOperation extends Operation<OperationProgress>
{
    @Inject
    HttpUtils _httpUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    EntityFactory _entityFactory;

    @Inject
    PurgeManager _purgeManager;
    
    private final Article _article;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    public ManifestJsonParseOperation(Article article, FileUtils fileUtils, StreamFactory streamFactory, ManifestJsonReader jsonReader)
    {
        super(false);
        _article = article;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = jsonReader;
    }

    @Override
    public void doWork() throws Throwable
    {
        // The path is the article root, where ManifestJsonDownloadOperation stores manifest.json.
        String path = _article.getRoot().getAbsolutePath();
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for article %s at path %s", _article.getId(), path);

        // A descriptor already on the article is reused, so a rerun does not read the file again.
        if (_article.getManifestJson() == null)
        {
            File manifestFile = _fileUtils.createFile(path + File.separatorChar + "manifest.json");
            InputStream is = _streamFactory.createFileInputStream(manifestFile);
            ManifestJsonDescriptor descriptorValue = _manifestJsonReader.readManifestJson(is);
            _article.setManifestJson(descriptorValue);
        }
        
        ManifestJsonDescriptor descriptor = _article.getManifestJson();
        
        // This is read once before the loop and is searched for each resource below.
        List<ArticleSharedResource> cachedResources = _article.getArticleSharedResources();
        
        for(Resource resource : descriptor.sharedResources)
        {
            //Don't bother retrieving the 'self' shared resource descriptor if it's already available
            if(!descriptor.articleSharedResources.containsKey(resource))
            {
                Request httpRequest = _httpUtils.createRequestBuilder()
                    .url(_settingsService.createDeliveryUrl(resource.href))
                    .build();
                
                // The request runs synchronously on this operation's thread.
                Response response = _httpUtils.getHttpClient().newCall(httpRequest).execute();
                // The body is taken before the try so that the finally block closes it on every
                // path, including the bad-response throw.
                ResponseBody responseBody = response.body();
                try
                {
                    // A non-success status throws DistributionException with the URL and status
                    // code. The loop stops there, so later resources stay unlinked and the purge
                    // blockers are not updated.
                    if (!response.isSuccessful())
                    {
                        throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
                                "Invalid response",
                                null,
                                httpRequest.url(),
                                response.code());
                    }
                    
                    SharedResourceDescriptor sharedResourceDescriptor = parseGetSharedResourceResponse(response.body().byteStream());
                    // The publication ID is set before the entity lookup so that the descriptor
                    // carries it into getOrCreateSharedResource.
                    sharedResourceDescriptor.publicationId = _article.getPublication().getEntityId();
                    SharedResource existingSharedResource = _entityFactory.getOrCreateSharedResource(sharedResourceDescriptor);
                    existingSharedResource.persist();
                    
                    // Held while linking so that one Article / SharedResource pair gets at most one
                    // ArticleSharedResource entry, and a missing entry is created.
                    synchronized(ArticleSharedResource.DATABASE_LOCK)
                    {
                        for(ArticleSharedResource alreadyCreated : cachedResources)
                        {
                            // This is an identity comparison: a cached link matches only if it
                            // holds the very instance the entity factory returned. If several
                            // links match, the last put wins.
                            if(alreadyCreated.getSharedResource() == existingSharedResource)
                            {
                                descriptor.articleSharedResources.put(resource, alreadyCreated);
                            }
                        }
                        
                        // This is reached only when no cached link matched, so the new link is
                        // persisted and then recorded in the descriptor's map.
                        if(!descriptor.articleSharedResources.containsKey(resource))
                        {
                            ArticleSharedResource newArticleSharedResource = _entityFactory.createArticleSharedResource(_article,
                                    resource, existingSharedResource);
                            newArticleSharedResource.persist();
                            descriptor.articleSharedResources.put(resource, newArticleSharedResource);
                            
                        }
                    }
                }
                finally
                {
                    if(responseBody != null)
                    {
                        // A close failure is ignored so that it cannot replace the result or the
                        // exception of the block above.
                        try{responseBody.close();}catch(IOException e){}
                    }
                }
            }
        }
        
        // This runs once, after every shared resource has been handled.
        _purgeManager.updateSharedResourcePurgeBlockers(_article, false);
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for article %s at path %s", _article.getId(), path);
    }
    
    /**
     * Reads the whole response as JSON and keeps only its top-level href. path() returns a missing
     * node rather than null, so a missing or non-text href gives a null selfHref: {"href":"a/b"}
     * gives "a/b", while {"href":5} or {} gives null.
     */
    private SharedResourceDescriptor parseGetSharedResourceResponse(InputStream stream) throws IOException
    {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode hrefNode = mapper.readTree(stream).path("href");
        
        SharedResourceDescriptor result = new SharedResourceDescriptor();
        result.selfHref = hrefNode.textValue();
        
        return result;
    }
    
    @Override
    public String getThreadDescription()
    {
        // Describes the operation's thread by the article ID.
        return _article.getId();
    }
}
