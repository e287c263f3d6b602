package au.com.zaldanor.radps.collectionview.controller;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shared by the collection screens.
 */
@Singleton
public class CollectionViewUtils
{
	@Inject
	public CollectionViewUtils()
	{
	}
}
