/*
 * A PortalWebViewDelegate that swaps in a BaseChromeFragmentClient bound to the parent fragment as
 * its chrome client. The browser, web client and other behaviour come from PortalWebViewDelegate.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import velnedex.corp.sportsbook.client.web.BaseChromeClient;
import velnedex.corp.sportsbook.client.web.BaseChromeFragmentClient;
import velnedex.corp.sportsbook.core.web.IPortalView;
import velnedex.corp.sportsbook.core.web.PortalPresenter;

public class DepositWebViewDelegate<P extends PortalPresenter, V extends IPortalView> extends PortalWebViewDelegate<P, V>
{
	DepositWebViewDelegate(SportsbookAbstractFragment parentFragment, P presenter, V view)
	{
		super(parentFragment, presenter, view);
	}

	@Override
	protected BaseChromeClient instantiateChromeClient()
	{
		return new BaseChromeFragmentClient(mParent);
	}
}
