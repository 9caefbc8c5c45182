/*
 * Terms-and-conditions page built on the SbTech portal. It hands the accept and decline handling
 * to a TACInterceptorPage delegate, which also wraps the portal's view. The delegate is created in
 * onAttach so that it exists before onCreateView. Both the back key and detaching call declineTAC.
 * The page also reports that it must stay open when a fragment below it is opened.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.web.ITermsAndConditionsView;

import javax.annotation.Nonnull;

public class SbTechTACFragment extends SbTechPortalFragment implements ITermsAndConditionsView {
    private TACInterceptorPage mTacDelegate;

    @Override
    public void onAttach(Context context) {
        // Created before super.onAttach so the delegate is ready before the later lifecycle steps
        // that use it.
        mTacDelegate = new TACInterceptorPage(context, this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The portal view is built first and then passed to the delegate, which returns the view
        // actually shown.
        return mTacDelegate.onCreateView(super.onCreateView(inflater, container, savedInstanceState));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching calls declineTAC too, not only the back key.
        mTacDelegate.declineTAC();
    }

    @Override
    public PageType getType() {
        return PageType.TERMS_AND_CONDITIONS;
    }

    @Override
    public boolean onActivityBackPressed() {
        mTacDelegate.declineTAC();
        // Consumes back after declining, so the activity does not apply its own back handling.
        return true;
    }

    @Override
    public boolean canBeClosedWhenFragmentBelowOpened() {
        // Returning false keeps this page open when a fragment below it is opened.
        return false;
    }

    @Override
    public void addListener(@Nonnull ITermsAndConditionsView.Listener listener) {
        mTacDelegate.addListener(listener);
    }
}
