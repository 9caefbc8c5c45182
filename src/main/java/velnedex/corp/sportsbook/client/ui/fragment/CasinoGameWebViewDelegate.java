/*
 * Supplies the casino game's Browser and chrome client. The browser gets keyboard fixes, reports
 * itself as a text editor and uses an AbstractWebViewClient bound to this delegate's view and
 * presenter. Pages opened in new windows send each URL to the presenter first, open redirects in
 * an internal full-screen browser and do not use the external-browser path.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import velnedex.corp.sportsbook.client.ui.view.BaseWebView;
import velnedex.corp.sportsbook.client.ui.view.Browser;
import velnedex.corp.sportsbook.client.web.AbstractWebViewClient;
import velnedex.corp.sportsbook.client.web.BaseChromeClient;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.web.CasinoGamePresenter;
import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.ICasinoGameView;

import java.net.URI;

import javax.annotation.Nullable;

public class CasinoGameWebViewDelegate extends WebViewDelegate<CasinoGamePresenter, ICasinoGameView, Browser>
{
	CasinoGameWebViewDelegate(SportsbookAbstractFragment parentFragment, CasinoGamePresenter presenter, ICasinoGameView view)
	{
		super(parentFragment, presenter, view);
	}

	@Override
	protected Browser instantiateWebView(Context context)
	{
		return new Browser(context)
		{
			@Override
			protected void init(Context context, AttributeSet attrs, int defStyleAttr)
			{
				super.init(context, attrs, defStyleAttr);
				// Keyboard fixes are applied after the base init has finished setting up the web
				// view.
				initFixesForKeyboard();
			}

			@Override
			protected WebViewClient createWebViewClient()
			{
				// The qualified this references reach the enclosing delegate's view and presenter
				// from inside the anonymous Browser.
				return new AbstractWebViewClient<>(CasinoGameWebViewDelegate.this.mView, CasinoGameWebViewDelegate.this.mPresenter);
			}

			@Override
			public boolean onCheckIsTextEditor()
			{
				// Returning true makes the input method treat the web view as an editor, so the
				// soft keyboard can attach to fields in the game page.
				return true;
			}
		};
	}

	@Override
	protected BaseChromeClient instantiateChromeClient()
	{
		return new BaseChromeClient(mParent)
		{
			@Override
			protected WebViewClient createNewWindowWebClient(final BaseWebView baseWebView)
			{
				return new WindowWebClient(baseWebView)
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// If the presenter consumes the URL, the check short-circuits and the base
						// client is not consulted.
						return CasinoGameWebViewDelegate.this.mPresenter.onOverrideURL(CasinoGameWebViewDelegate.this.mView, url) || super.shouldOverrideUrlLoading(view, url);
					}

					@Nullable
					@Override
					protected IBrowserView openBrowserOnRedirect(String decodedUrl)
					{
						// May return null, as the annotation allows; the page opens in the
						// FULLSCREEN layer.
						return Core.getInstance().getNavigation().openInternalBrowser(decodedUrl, PageType.Layer.FULLSCREEN);
					}

					@Override
					protected boolean openRedirectInExternalBrowser(URI uri)
					{
						return false;
					}
				};
			}
		};
	}
}
