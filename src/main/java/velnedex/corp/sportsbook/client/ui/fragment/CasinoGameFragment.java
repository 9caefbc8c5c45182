/*
 * Full-screen casino game page built on BrowserFragment: it asks for login, rotation and a
 * full-screen activity, hides the header and paints its views black. Loading is shown by a centred
 * ProgressView that this fragment adds, and it swaps visibility with the web view instead of using
 * the delegate's progress indicator.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.Browser;
import velnedex.corp.sportsbook.client.ui.view.ProgressView;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.web.CasinoGamePresenter;
import velnedex.corp.sportsbook.core.web.ICasinoGameView;

public class CasinoGameFragment extends BrowserFragment<CasinoGamePresenter, ICasinoGameView, Browser> implements ICasinoGameView
{
	private ProgressView mProgress;

	@Override
	public boolean isLoginRequired()
	{
		return true;
	}

	@Override
	public boolean requireActivityRotation()
	{
		return true;
	}

	@Override
	public boolean requireFullscreenActivity()
	{
		return true;
	}

	@Override
	public boolean isOpenAfterSessionExpired()
	{
		return false;
	}

	@Override
	public PageType getType()
	{
		return PageType.CASINO_GAME;
	}

	@Override
	protected CasinoGamePresenter createPresenter(IClientContext clientContext)
	{
		return new CasinoGamePresenter(clientContext);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mRootView.setBackgroundColor(Color.BLACK);
		mContentContainer.setBackgroundColor(Color.BLACK);
		mWebViewDelegate.getWebView().setBackgroundColor(Color.BLACK);
		mHeader.setVisibility(View.GONE);
		// With the header gone, the container's existing layout params get a zero top margin in
		// place. The cast needs those params to be MarginLayoutParams.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mContentContainer.getLayoutParams();
		layoutParams.topMargin = 0;

		// Starts invisible, sized from progress_size, and centred by FrameLayout gravity on the
		// root view.
		mProgress = new ProgressView(getActivity());
		mProgress.setVisibility(View.INVISIBLE);
		mProgress.setColor(ContextCompat.getColor(view.getContext(), R.color.sb_colour_primary));
		int progressSize = getResources().getDimensionPixelSize(R.dimen.progress_size);
		FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(progressSize, progressSize);
		progressLayoutParams.gravity = Gravity.CENTER;
		mProgress.setLayoutParams(progressLayoutParams);
		mRootView.addView(mProgress);
	}

	@Override
	protected WebViewDelegate<CasinoGamePresenter, ICasinoGameView, Browser> instantiateWebViewDelegate()
	{
		// The fragment serves as both the parent fragment and the view. mPresenter must already be
		// set when onViewCreated calls this.
		return new CasinoGameWebViewDelegate(this, mPresenter, this);
	}

	@Override
	public boolean onActivityBackPressed()
	{
		// The superclass result is ignored; the press is handled either way.
		super.onActivityBackPressed();
		return true;
	}

	@Override
	public boolean needReloadCasinoLobby()
	{
		return mPresenter.needReloadCasinoLobby();
	}

	@Override
	public void showProgress()
	{
		// The web view is removed from layout (GONE) while loading rather than covered;
		// hideProgress reverses both changes.
		mProgress.setVisibility(View.VISIBLE);
		mWebViewDelegate.getWebView().setVisibility(View.GONE);
	}

	@Override
	public void hideProgress()
	{
		mProgress.setVisibility(View.GONE);
		mWebViewDelegate.getWebView().setVisibility(View.VISIBLE);
	}

	@Override
	protected ICasinoGameView getIView()
	{
		return this;
	}
}
