package au.com.zaldanor.radps;

/**
 * What went wrong, carried by every ViewerException.
 */
public enum ViewerExceptionCode
{
	BAD_RESPONSE,
	NETWORK_UNAVAILABLE,
	NOT_FOUND,
	PARSE_ERROR,
	SEARCH_COLLECTION_NO_RESULTS
}
