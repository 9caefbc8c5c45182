/*
 * Terms and conditions portal page that hands its view to a TACInterceptorPage delegate. The
 * delegate is created in initNavigation and used in onCreateView, so initNavigation must run first
 * or onCreateView fails. Pressing back and detaching from the activity both decline the terms, and
 * back presses are reported as handled.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.web.ITermsAndConditionsView;
import velnedex.corp.sportsbook.core.web.IWebPortalView;
import velnedex.corp.sportsbook.core.web.WebPortalPresenter;

public class WebPortalTACFragment extends WebPortalFragment<WebPortalPresenter<IWebPortalView>, IWebPortalView> implements ITermsAndConditionsView {

    private TACInterceptorPage mTacDelegate;

    @Override
    protected void initNavigation() {
        super.initNavigation();
        mTacDelegate = new TACInterceptorPage(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View result = super.onCreateView(inflater, container, bundle);
        // The delegate takes the portal view and returns the view actually shown.
        return mTacDelegate.onCreateView(result);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTacDelegate.declineTAC();
    }


    @Override
    public PageType getType() {
        return PageType.TERMS_AND_CONDITIONS;
    }

    @Override
    public boolean onActivityBackPressed() {
        mTacDelegate.declineTAC();
        // Returning true marks the back press as handled after the terms are declined.
        return true;
    }

    @Override
    public void addListener(final ITermsAndConditionsView.Listener listener) {
        mTacDelegate.addListener(listener);
    }

    @Override
    public boolean canBeClosedWhenFragmentBelowOpened() {
        // The page is not closed when a fragment is opened below it.
        return false;
    }

}
