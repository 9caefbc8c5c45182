/*
 * Badge view contract with one display method for each badge state, plus increment and decrement
 * animations that receive the new formatted count.
 */
package velnedex.corp.sportsbook.core.float_menu;

import velnedex.corp.sportsbook.core.IView;

public interface IBetslipBadge extends IView {
    void showCount(String count, boolean firstButtonShow);
    void animateIncrement(String newCount);
    void animateDecrement(String newCount);
    void showEmpty();
    void showProgress();
    void showSuccess();
}
