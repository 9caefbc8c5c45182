package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.IErrorPopup;
import velnedex.corp.sportsbook.core.dialog.ErrorPopupPresenter;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

/**
 * An error popup whose kind is read from the ERROR_TYPE_ARG fragment argument, stored as an
 * ErrorType ordinal, and given to the presenter when the presenter is created. The left button is
 * hidden, the presenter is told when the popup starts to exit, and whether the screen needs a
 * logged-in user depends on the error kind.
 */
public class ErrorPopup extends PopUpFragment<ErrorPopupPresenter, IErrorPopup> implements IErrorPopup {

    public final static String ERROR_TYPE_ARG = "error_type_arg";

    @Override
    protected ErrorPopupPresenter createPresenter(IClientContext clientContext) {
        // getErrorType reads the fragment arguments, so those must be set before the presenter is
        // created.
        return new ErrorPopupPresenter(clientContext, getErrorType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pop_up_dialog_error, container, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden after the parent's setup, so that this popup does not show the left button.
        mLeftButton.setVisibility(View.GONE);
    }

    @Override
    public PageType getType() {
        return PageType.COMMON_POPUP_ERROR;
    }

    @Override
    public ErrorPopupPresenter.ErrorType getErrorType() {
        // With no argument, the default is GENERAL. Because the value is an ordinal, reordering
        // the ErrorType constants changes what a stored argument means, and a number outside the
        // range throws ArrayIndexOutOfBoundsException.
        int type = getIntArgument(ERROR_TYPE_ARG, ErrorPopupPresenter.ErrorType.GENERAL.ordinal());
        return ErrorPopupPresenter.ErrorType.values()[type];
    }

    @Override
    void onStartExit() {
        super.onStartExit();
        // The parent's exit steps run before the presenter hears of the exit.
        mPresenter.onStartExit(this);
    }

    /**
     * True if the screen requires logged in user, false otherwise
     *
     * @return True if screen is accessible only for logged-in users
     */
    @Override
    public boolean isLoginRequired() {
        // GENERAL is the only type that can be shown without a login; every other type returns
        // true.
        switch (getErrorType()) {
            case GENERAL:
                return false;
            default:
                return true;
        }
    }


    @Override
    protected IErrorPopup getIView() {
        return this;
    }
}
