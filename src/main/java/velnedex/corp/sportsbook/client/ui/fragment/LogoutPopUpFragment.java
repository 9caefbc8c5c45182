/*
 * Logout confirmation pop-up that reuses the login warning pop-up's argument reading and
 * container-tap handling, but builds its own presenter and restyles the two buttons. The mode
 * still comes from the LOG_IN_OPTION ordinal.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.dialog.ICommonPopUpView;
import velnedex.corp.sportsbook.core.dialog.LogoutPopUpPresenter;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public class LogoutPopUpFragment extends LoginWarningPopUpFragment {

    /**
     * The narrowed return type compiles only because LogoutPopUpPresenter is a
     * LoginWarningPopUpPresenter, so the parent's click handling keeps working with it.
     */
    @Override
    protected LogoutPopUpPresenter createPresenter(IClientContext clientContext) {
        return new LogoutPopUpPresenter(clientContext, getLoginOptionFromArgs());
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Styling runs after super.onViewCreated: the left button gets the base_button1 background
        // with the call-to-action text colour, and the right button gets base_button3 with
        // text_colour8.
        mLeftButton.setBackgroundResource(R.drawable.base_button1_rounded);
        mLeftButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_colour_cta));
        mRightButton.setBackgroundResource(R.drawable.base_button3_rounded);
        mRightButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_colour8));
    }

    @Override
    protected ICommonPopUpView getIView() {
        return this;
    }

    @Override
    public PageType getType() {
        return PageType.LOG_OUT_POP_UP;
    }
}
