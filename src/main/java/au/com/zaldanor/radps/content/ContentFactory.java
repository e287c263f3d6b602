package au.com.zaldanor.radps.content;

import android.net.Uri;

import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the content of article pages.
 */
@Singleton
public class ContentFactory
{
	@Inject SignalFactory _signalFactory;

	@Inject
	public ContentFactory()
	{
	}

	public HtmlAssetView getContentForHtmlUri(CollectionContext context, CollectionElement collectionElement, Uri uri, boolean isMigrated)
	{
		return new HtmlAssetView(context.getActivity(), uri, _signalFactory);
	}
}
