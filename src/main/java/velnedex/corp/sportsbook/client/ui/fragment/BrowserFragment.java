/*
 * Hosts a web view inside a portal layout that has a header, a back button and a close button, and
 * carries out the browser-view calls its presenter makes against that web view. The web view comes
 * from a WebViewDelegate supplied by each subclass. onCreateView inflates the layout and header.
 * onViewCreated then creates the delegate and puts its web view into the content container, so any
 * method that touches mWebViewDelegate needs the view to have been created. Resume, pause, destroy
 * and activity-result events are passed on to the delegate. Title, back-button, URL and script
 * updates are posted to a view's message queue rather than applied at once.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.view.Browser;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.WebPresenter;

import java.net.URI;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * P is the presenter driving the page, V is the view interface that presenter talks to, and W is
 * the concrete Browser type the delegate creates.
 */
public abstract class BrowserFragment<P extends WebPresenter<V>, V extends IBrowserView, W extends Browser>
	extends SportsbookAbstractFragment<P,V> implements IBrowserView
{
	protected FrameLayout mContentContainer;
	protected ViewGroup mHeader;
	protected ViewGroup mEmptyView;
	/**
	 * Assigned in onViewCreated, so it is null before that; most methods below dereference it
	 * without a check.
	 */
	protected WebViewDelegate<P,V,W> mWebViewDelegate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_portal, container, false);

		// The header only exists after the stub is inflated, so web_view_header can be looked up
		// only after this.
		ViewStub headerStub = view.findViewById(R.id.portal_header_view_stub);
		headerStub.inflate();
		mHeader = view.findViewById(R.id.web_view_header);
		// Animates the header's children when they are added, removed or change visibility.
		mHeader.setLayoutTransition(new LayoutTransition());

		// Both header buttons send their clicks to this fragment as the listener.
		view.findViewById(R.id.button_back).setOnClickListener(this);
		view.findViewById(R.id.button_close).setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Created after super.onViewCreated and before the container is laid out, because
		// initContentContainerLayout adds the delegate's web view.
		mWebViewDelegate = instantiateWebViewDelegate();
		mContentContainer = view.findViewById(R.id.web_view_container);
		// The method works on the mContentContainer field rather than its argument, so the field
		// must be assigned first.
		initContentContainerLayout(mContentContainer);

		mEmptyView = view.findViewById(R.id.my_dashboard_empty_root);
		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result, whatever the request code: the presenter is told first, then the
		// delegate gets the full result.
		mPresenter.onUploadImageChoose();
		mWebViewDelegate.onActivityResult(requestCode, resultCode, data);
	}

	protected void initContentContainerLayout(ViewGroup container)
	{
		// Clearing the container first keeps the web view as its only child if this runs again.
		mContentContainer.removeAllViews();
		mContentContainer.addView(mWebViewDelegate.getWebView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected abstract WebViewDelegate<P,V,W> instantiateWebViewDelegate();

	@Override
	protected void onBecomeActive()
	{
		super.onBecomeActive();
		UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
	}

	@Override
	protected void onBecomeInactive()
	{
		super.onBecomeInactive();
		UITrackDispatcher.IMPL.onFragmentBecomeInActive(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mWebViewDelegate.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mWebViewDelegate.onPause();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mWebViewDelegate.onDestroyView();
		// Runs after the delegate's own onDestroyView; it is a hook that subclasses can override.
		destroyView();
	}

	protected void destroyView()
	{
		mWebViewDelegate.destroyView();
	}

	@Override
	public void setTitle(String title)
	{
		// Posting defers the lookup to the UI thread. The null check covers layouts that have no
		// page_title view.
		mRootView.post(()-> {
			TextView textView = mRootView.findViewById(R.id.page_title);
			if(textView != null)
			{
				textView.setText(title);
			}
		});
	}

	@Override
	public void setBackButtonVisibility(boolean isVisible)
	{
		mRootView.post(()-> {
			View view = mRootView.findViewById(R.id.button_back);
			if(view != null)
			{
				view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public String getPageTitle()
	{
		// A title passed in the fragment arguments wins; otherwise the title of the page now
		// loaded is used.
		String title = getArgument("web_view_title");
		return title != null ? title : mWebViewDelegate.getWebView().getTitle();
	}

	@Override
	public void goTo(@Nonnull URI uri, Map<String, String> cookies)
	{
		// cookies must not be null, since isEmpty is called on it directly. With an empty map,
		// stored cookies are left untouched. For example, {a=1, b=2} becomes "a=1;b=2;". That
		// string is set on the URI's host after session cookies are removed.
		if (!cookies.isEmpty())
		{
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : cookies.entrySet())
			{
				sb.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
			}
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			cookieManager.setCookie(uri.getHost(), sb.toString());
		}
		String url = uri.toString();
		// The URL string is computed now, and loadUrl runs on the web view's thread.
		mWebViewDelegate.getWebView().post(()-> mWebViewDelegate.getWebView().loadUrl(url));
	}

	@Override
	public void reload()
	{
		mWebViewDelegate.reload();
	}

	@Override
	public void stopLoad()
	{
		mWebViewDelegate.stopLoad();
	}

	@Override
	public void showProgress()
	{
		mWebViewDelegate.showProgress();
	}

	@Override
	public void hideProgress()
	{
		mWebViewDelegate.hideProgress();
	}

	@Override
	public boolean onActivityBackPressed()
	{
		// The presenter decides whether it can navigate back. If it cannot, the fragment exits.
		// The press is always reported as handled.
		if (!mPresenter.goBack(this))
		{
			exit();
		}
		return true;
	}

	@Override
	public PageType getType()
	{
		return PageType.BROWSER;
	}

	@Override
	public boolean isBrowserResumed()
	{
		return mWebViewDelegate.getWebView().isResumed();
	}

	@Override
	public boolean canGoBack()
	{
		return mWebViewDelegate.getWebView().canGoBack();
	}

	@Override
	public void goBack()
	{
		mWebViewDelegate.getWebView().goBack();
	}

	@Override
	public void setHeaderVisibility(boolean isVisible)
	{
		mHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void evaluateJavascript(@Nonnull String script)
	{
		W webView = getWebView();
		// The script is skipped when there is no web view or it is not attached to a window. Its
		// result is discarded through the null callback.
		if(webView != null && webView.isAttachedToWindow())
		{
			webView.post(() -> webView.evaluateJavascript(script, null));
		}
	}

	public W getWebView()
	{
		// Reads the delegate's field directly, so it returns null until the delegate has created
		// its web view.
		return mWebViewDelegate.mWebView;
	}
}
