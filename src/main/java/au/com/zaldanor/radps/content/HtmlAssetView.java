package au.com.zaldanor.radps.content;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.collectionview.controller.WindowLocation;
import au.com.zaldanor.radps.content.delegates.IContentLifecycle;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.UriUtils;
import au.com.zaldanor.radps.web.WebViewUtils;
import au.com.zaldanor.radps.webview.DpsAbstractWebView;
import au.com.zaldanor.radps.webview.InAppBrowserClient;

/**
 * The web view of an HTML article page. It loads its page when it first comes near the view, and is ready
 * to display once the page has loaded. The article's shared resources come from disk; a link to a local
 * file opens in place, any other goes to the app's JavaScript interface, as a page's window.open does.
 */
public class HtmlAssetView extends DpsAbstractWebView implements IContent, IContentLifecycle
{
	private final Uri _uri;
	private final SignalFactory.SignalImpl<IContent> _readySignal;
	private ReadyState _readyState = ReadyState.NONE;

	public HtmlAssetView(CollectionContext context, Article article, Uri uri, SignalFactory signalFactory, WebViewUtils webViewUtils,
			final InAppBrowserClient sharedResourceClient)
	{
		super(context, article);
		_uri = uri;
		_readySignal = signalFactory.createSignal();
		webViewUtils.applyViewerConfig(this);
		getSettings().setAllowFileAccess(true);
		setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				_readyState = ReadyState.FULL;
				_readySignal.dispatch(HtmlAssetView.this);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (UriUtils.isFileUri(Uri.parse(url)))
					return false;
				_javascriptInterface.openInNewWindow(url);
				return true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url)
			{
				return sharedResourceClient.shouldInterceptRequest(view, url);
			}
		});
	}

	public View getView()
	{
		return this;
	}

	/**
	 * Goes to the named anchor of the page; null, no anchor, stays.
	 */
	public void navToNamedAnchor(String namedAnchor)
	{
		if (namedAnchor != null)
			load(_uri.buildUpon().fragment(namedAnchor).build());
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return this;
	}

	/**
	 * Loads the page once; going to an anchor loaded it already.
	 */
	private void load()
	{
		if (_readyState == ReadyState.NONE)
			load(_uri);
	}

	private void load(Uri uri)
	{
		if (_readyState == ReadyState.NONE)
			_readyState = ReadyState.PARTIAL;
		loadUrl(uri.toString());
	}

	@Override
	public void onInView()
	{
		load();
	}

	@Override
	public void onNear(int distance, WindowLocation location)
	{
		load();
	}

	@Override
	public void onFar(int distance, WindowLocation location)
	{
	}

	@Override
	public void onOutside()
	{
	}

	@Override
	public void onExitFar()
	{
		destroy();
	}

	@Override
	public void addReadyToDisplayHandler(Signal.Handler<IContent> handler)
	{
		_readySignal.add(handler);
	}

	@Override
	public ReadyState getReadyState()
	{
		return _readyState;
	}
}
