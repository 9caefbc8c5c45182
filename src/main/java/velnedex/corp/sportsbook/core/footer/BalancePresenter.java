/*
 * Keeps a balance view in step with the user's cash balance and login state. Binding registers the
 * presenter as a balance listener and an authorization listener, and sets the view from the
 * current state: a full login shows the stored balance, logged out blanks the text, and a login in
 * progress shows the spinner. Unbinding removes both listeners, so each bind must be matched by an
 * unbind. Every callback reaches the view through runViewUIAction. A login error, a logout and an
 * expired session each hide the spinner and blank the text.
 */
package velnedex.corp.sportsbook.core.footer;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.user.Balance;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BalancePresenter<V extends IBalanceView> extends BasePresenter<V> implements UserDataManager.BalanceListener, Authorization.Listener {

    public BalancePresenter(final IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);

        mClientContext.getUserDataManager().addBalanceListener(this);
        mClientContext.getAuthorization().addListener(this);

        // States not listed here leave the view as it is.
        switch (mClientContext.getAuthorization().getState()) {
            case LOGGED_IN_FULL:
                onBalanceUpdated(mClientContext.getUserDataManager().getBalance());
                break;
            case LOGGED_OUT:
                setBalance(view, null);
                break;
            case LOGIN_IN_PROGRESS:
                view.showSpinner(true);
                break;
        }
    }

    /**
     * A non-null balance becomes a leading space, the currency symbol and the formatted cash, and
     * the spinner is hidden. A null balance only blanks the text and leaves the spinner as it was.
     */
    private void setBalance(@Nonnull V view, @Nullable Balance balance) {
        if (balance != null) {
            view.updateBalance(" " + balance.currency.getSymbol() + Formatter.formatNumber(balance.cash));
            view.showSpinner(false);
        } else {
            view.updateBalance("");
        }
    }

    @Override
    protected void onViewUnbound(final V view) {
        super.onViewUnbound(view);
        mClientContext.getUserDataManager().removeBalanceListener(this);
        mClientContext.getAuthorization().removeListener(this);
    }

    @Override
    public void onBalanceUpdated(final Balance balance) {
        runViewUIAction(view -> {
            // Balance pushes that arrive while the user is not fully authorized are dropped, so a
            // partial login never shows cash.
            if (mClientContext.getAuthorization().isAuthorizedFully()) {
                setBalance(view, balance);
            }
        });
    }

    @Override
    public void onStartLogin() {
        runViewUIAction(view -> view.showSpinner(true));
    }

    /**
     * Both success callbacks do nothing, so the spinner stays up until a balance update arrives
     * while the user is fully authorized.
     */
    @Override
    public void onFinishFullLoginWithSuccess(final Authorization.Mode mode, @Nonnull final LoginResponseFull response) {
    }

    @Override
    public void onFinishPartialLoginWithSuccess(final Authorization.Mode mode, @Nonnull final LoginResponsePartial response) {
    }

    @Override
    public void onFinishLoginWithError(final Authorization.Mode mode, final AuthorizationInputData authorizationInputData, final AuthorizationErrors.ErrorType error, final Exception exception) {
        runViewUIAction(view -> {
            view.showSpinner(false);
            view.updateBalance("");
        });
    }

    @Override
    public void onLogout() {
        runViewUIAction(view -> {
            view.showSpinner(false);
            view.updateBalance("");
        });
    }

    @Override
    public void onSessionExpired() {
        runViewUIAction(view -> {
            view.showSpinner(false);
            view.updateBalance("");
        });
    }
}
