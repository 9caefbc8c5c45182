/*
 * Login warning pop-up whose authorization mode arrives in the arguments as an enum ordinal under
 * LOG_IN_OPTION. createPresenter turns that ordinal into the mode it hands to the presenter. A tap
 * on the pop-up container goes to the presenter's close handling, and every other click goes to
 * the base class.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.dialog.ICommonPopUpView;
import velnedex.corp.sportsbook.core.dialog.LoginWarningPopUpPresenter;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public class LoginWarningPopUpFragment extends PopUpFragment<LoginWarningPopUpPresenter, ICommonPopUpView> implements ICommonPopUpView {
    public static final String LOG_IN_OPTION = "LOG_IN_OPTION";

    @Override
    protected LoginWarningPopUpPresenter createPresenter(IClientContext clientContext) {
        return new LoginWarningPopUpPresenter(clientContext, getLoginOptionFromArgs());
    }

    protected Authorization.Mode getLoginOptionFromArgs() {
        // The ordinal indexes Authorization.Mode.values(), so 0 (the fallback passed here) picks
        // the first constant; an ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        int pos = getIntArgument(LOG_IN_OPTION, 0);
        return Authorization.Mode.values()[pos];
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment as the container's listener so container taps reach onViewClick
        // below.
        mContainer.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.pop_up_container) {
            mPresenter.onCloseButtonClicked(getIView());
        } else {
            super.onViewClick(v);
        }
    }

    @Override
    protected ICommonPopUpView getIView() {
        return this;
    }

    @Override
    public PageType getType() {
        return PageType.LOGIN_WARNING_POP_UP;
    }
}
