package au.com.zaldanor.radps.analytics.metrics;

import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.ContentElement;

/**
 * Describes an article: "dps.article.name". Its page name (for states) is the article name.
 */
public class ArticleMetrics extends AbstractMetrics {

    public ArticleMetrics() {
        super("dps.article.");
    }

    public ArticleMetrics(Article article) {
        this();
        setMetrics(article);
    }

    public void setMetrics(ContentElement<?> article) {
        clearMetrics();
        setData("name", article.getName());
    }

    public String getPageName() {
        return (String) getData("name");
    }
}
