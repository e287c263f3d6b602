package au.com.zaldanor.radps.collectionview.controller;

import android.net.Uri;

import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.enums.AccessState;
import au.com.zaldanor.radps.model.vo.ArticleManifestDescriptor;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Answers how an article is shown and whether it must be updated before it is downloaded. An
 * article is HTML when its manifest names an HTML index; the manifest is known once it has been
 * downloaded and parsed.
 */
@Singleton
public class ArticleViewUtils {

    @Inject
    public ArticleViewUtils() {
    }

    /**
     * True for an article shown in a web view: its index is an HTML file.
     */
    public boolean isHtmlArticle(Article article) {
        final ArticleManifestDescriptor manifest = article.getManifest();
        return manifest != null && manifest.isHtmlIndexType();
    }

    /**
     * True for an HTML article of the current format (not a legacy folio): it fills its page, and
     * its download needs no index or overlays XML.
     */
    public boolean isJupiterHtmlArticle(Article article) {
        return !article.isLegacyFolioFormat() && isHtmlArticle(article);
    }

    /**
     * The HTML index file of an HTML article, in its root folder.
     */
    public Uri getHtmlArticleUri(Article article) {
        return Uri.fromFile(new File(article.getRoot(), article.getManifest().indexHRef));
    }

    /**
     * True when the article must be updated before its download: a protected article whose
     * product ids, which the entitlement check needs, are only known through its product ids
     * link. (Shell articles are checked by the caller.) The collection's own product ids are
     * fetched with the collection, so it needs no update here.
     */
    public boolean needsUpdateOperation(Article article, Collection collection) {
        return article.getAccessState() == AccessState.PROTECTED
                && article.getProductIdsHref() != null
                && article.getProductIds().isEmpty();
    }
}
