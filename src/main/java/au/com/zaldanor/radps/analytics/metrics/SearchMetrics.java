package au.com.zaldanor.radps.analytics.metrics;

/**
 * Describes a search: "dps.search.term", "dps.search.refining" (the term this search refines),
 * "dps.search.position" (1-based position of a result) and "dps.search.resultCount".
 */
public class SearchMetrics extends AbstractMetrics {

    /**
     * The page name of the search results state.
     */
    private static final String PAGE_NAME = "Search Results";

    public SearchMetrics() {
        super("dps.search.");
    }

    public void setSearchTerm(String searchTerm) {
        setData("term", searchTerm);
    }

    public String getSearchTerm() {
        return (String) getData("term");
    }

    public void setSearchPosition(int position) {
        setData("position", position);
    }

    public void resetSearchPosition() {
        setData("position", null);
    }

    public void setSearchResultCount(int count) {
        setData("resultCount", count);
    }

    public void resetSearchResultCount() {
        setData("resultCount", null);
    }

    public String getPageName() {
        return PAGE_NAME;
    }
}
