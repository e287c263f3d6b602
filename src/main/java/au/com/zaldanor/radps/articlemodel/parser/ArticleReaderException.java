package au.com.zaldanor.radps.articlemodel.parser;

/**
 * Thrown by the article readers when a manifest, article, overlays or folio file cannot be read.
 */
public class ArticleReaderException extends Exception {

	public ArticleReaderException(String message) {
		super(message);
	}

	public ArticleReaderException(Throwable cause) {
		super(cause);
	}
}
