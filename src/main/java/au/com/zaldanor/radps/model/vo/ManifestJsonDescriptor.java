package au.com.zaldanor.radps.model.vo;

import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.utils.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contents of a manifest.json (article or shared resource): its resources by href, the symbolic
 * links to shared resources, and the join rows made for them.
 */
public class ManifestJsonDescriptor {
    public Version formatVersion;
    public Version targetViewerVersion;
    public Map<String, Resource> resources = new HashMap<String, Resource>();
    public List<Resource> sharedResources = new ArrayList<Resource>();
    public Map<Resource, ArticleSharedResource> articleSharedResources = new HashMap<Resource, ArticleSharedResource>();
}
