/*
 * Builds the casino lobby's PortalBrowser with keyboard fixes, text-editor input and a web client
 * from PortalWebClient.create. The client is bound to this delegate's view and presenter;
 * everything else is inherited from PortalWebViewDelegate.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebViewClient;

import velnedex.corp.sportsbook.client.ui.view.PortalBrowser;
import velnedex.corp.sportsbook.client.web.PortalWebClient;
import velnedex.corp.sportsbook.core.lobby.virtuals.ILobbySbTechView;
import velnedex.corp.sportsbook.core.web.PortalPresenter;

public class CasinoLobbyWebViewDelegate extends PortalWebViewDelegate<PortalPresenter<ILobbySbTechView>, ILobbySbTechView>
{
	CasinoLobbyWebViewDelegate(AbstractFragment parentFragment, PortalPresenter<ILobbySbTechView> presenter, ILobbySbTechView view)
	{
		super(parentFragment, presenter, view);
	}

	@Override
	protected PortalBrowser instantiateWebView(Context context)
	{
		return new PortalBrowser(context)
		{
			@Override
			protected void init(Context context, AttributeSet attrs, int defStyleAttr)
			{
				super.init(context, attrs, defStyleAttr);
				initFixesForKeyboard();
			}

			@Override
			protected WebViewClient createWebViewClient()
			{
				// The factory receives the delegate's view and presenter through the qualified
				// this, from inside the anonymous browser.
				return PortalWebClient.create(CasinoLobbyWebViewDelegate.this.mView, CasinoLobbyWebViewDelegate.this.mPresenter);
			}

			@Override
			public boolean onCheckIsTextEditor()
			{
				return true;
			}
		};
	}
}
