/*
 * Declares the view side of a list popup of T items: the presenter positions it, registers its
 * select and detach listeners, and pushes the item list together with the current selection.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.navigation.NavigationPage;

import java.util.List;

public interface IPopup<T> extends NavigationPage {
    void setPopupPositionX(float offsetX);
    void setPopupPositionY(float offsetY);
    void setOnItemSelectListener(PopupPresenter.OnItemSelectListener<T> listener);
    void setOnViewDetachListener(PopupPresenter.OnViewDetachListener listener);
    void updatePopupContent(List<T> data, T selectedItem);
    void updatePopupContentByAnchorView(List<T> data, T selectedItem);
    void ignoreRightOffset(boolean hasAnotherPopup);
}
