package au.com.zaldanor.radps.content;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.zaldanor.radps.collectionview.controller.WindowLocation;
import au.com.zaldanor.radps.content.delegates.IContentLifecycle;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.webview.DpsAbstractWebView;

/**
 * The web view of an HTML article page. It loads its page when it first comes near the view, and is ready
 * to display once the page has loaded.
 */
public class HtmlAssetView extends DpsAbstractWebView implements IContent, IContentLifecycle
{
	private final Uri _uri;
	private final SignalFactory.SignalImpl<IContent> _readySignal;
	private ReadyState _readyState = ReadyState.NONE;

	public HtmlAssetView(Context context, Uri uri, SignalFactory signalFactory)
	{
		super(context);
		_uri = uri;
		_readySignal = signalFactory.createSignal();
		setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				_readyState = ReadyState.FULL;
				_readySignal.dispatch(HtmlAssetView.this);
			}
		});
	}

	public View getView()
	{
		return this;
	}

	public void navToNamedAnchor(String namedAnchor)
	{
		loadUrl(_uri.buildUpon().fragment(namedAnchor).build().toString());
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return this;
	}

	private void load()
	{
		if (_readyState == ReadyState.NONE)
		{
			_readyState = ReadyState.PARTIAL;
			loadUrl(_uri.toString());
		}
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
