/*
 * Declares an error popup view that reports which ErrorPopupPresenter error type it shows.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.dialog.ErrorPopupPresenter;
import velnedex.corp.sportsbook.core.dialog.ICommonPopUpView;

public interface IErrorPopup extends ICommonPopUpView {
    ErrorPopupPresenter.ErrorType getErrorType();
}
