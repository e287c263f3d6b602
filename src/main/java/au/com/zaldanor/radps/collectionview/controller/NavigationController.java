package au.com.zaldanor.radps.collectionview.controller;

import android.content.Intent;
import android.net.Uri;

import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
import au.com.zaldanor.radps.webview.InAppBrowserActivity;

/**
 * Moves the collection screen of one open collection: opens its elements, and follows the links of its
 * content. Links name elements by name: navto://&lt;article&gt;, navto://article/&lt;article&gt; or
 * navto://view/&lt;collection&gt; open an element of this collection, wherever it is; goto://&lt;article&gt; moves
 * to an article page the collection shows.
 */
public class NavigationController
{
	private final CollectionContext _context;

	public NavigationController(CollectionContext context)
	{
		_context = context;
	}

	/**
	 * Opens a sub-collection, or moves to an article's page.
	 */
	public void openElement(CollectionElement element)
	{
		_context.getCollectionActivity().getCollectionViewController().openElement(element);
	}

	public void showLatestVersion(UnversionedReference<FilteredCollection> reference)
	{
		_context.getCollectionActivity().getCollectionViewController().showLatestVersion(reference);
	}

	public void handleNavToUri(Uri uri)
	{
		boolean typed = !uri.getPathSegments().isEmpty();
		String name = typed ? uri.getPathSegments().get(0) : uri.getHost();
		LoadAt.Target target = typed && LoadAt.TargetType.VIEW.name.equals(uri.getHost()) ? new LoadAt.CollectionTarget(name, null)
				: new LoadAt.ArticleTarget(name, uri.getFragment());
		_context.getCollectionActivity().getCollectionViewController().loadAt(new LoadAt(LoadAt.Type.LOAD_VIA_FIND_ELEMENT,
				_context.getCollectionElement().getId(), null, target, _context, null));
	}

	public void handleGoToUri(Uri uri)
	{
		_context.getCollectionActivity().getCollectionViewController().showArticle(uri.getHost());
	}

	/**
	 * Opens an http(s) or file link in the in-app browser, which serves the shared resources of the article
	 * the link is in. May be called off the UI thread.
	 */
	public void handleUri(ContentElement contentElement, Uri uri, boolean fromWebView)
	{
		Intent intent = new Intent(_context.getActivity(), InAppBrowserActivity.class).putExtra(InAppBrowserActivity.EXTRA_URL, uri.toString());
		if (contentElement instanceof Article)
			intent.putExtra(InAppBrowserActivity.EXTRA_ARTICLE_ID, ((Article) contentElement).getId());
		_context.getActivity().startActivity(intent);
	}
}
