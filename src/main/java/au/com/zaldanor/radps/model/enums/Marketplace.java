package au.com.zaldanor.radps.model.enums;

/**
 * The store the app sells through: Google Play, or none.
 */
public enum Marketplace
{
	GOOGLE,
	NONE
}
