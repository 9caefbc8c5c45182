/*
 * Date picker popup presenter: hands its tabs, the initially selected tab and a false final flag
 * to the shared popup presenter.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.IClientContext;

public class DatePickerPopupPresenter extends PopupPresenter<IDatePickerPopup, IDatePickerPopup.Tab> {

    public DatePickerPopupPresenter(IClientContext context, IDatePickerPopup.Tab[] tabs, IDatePickerPopup.Tab selectedTab) {
        super(context, tabs, selectedTab, false);
    }
}
