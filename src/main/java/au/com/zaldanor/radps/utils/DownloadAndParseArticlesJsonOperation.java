package au.com.zaldanor.radps.utils;

/**
 * The fetch of "articles.json" from a developer preview server, for a LoadAt of type
 * LOAD_VIA_PHONEGAP_SERVER. OperationFactory makes and injects it; nothing runs it yet.
 */
public class DownloadAndParseArticlesJsonOperation {

    public DownloadAndParseArticlesJsonOperation() {
    }
}
