package velnedex.corp.sportsbook.core;

import javax.annotation.Nonnull;

/**
 * This is the Presenter in Model-View-Presenter paradigm
 * V - ViewType
 */

public interface IPresenter<V extends ISportsbookView>
{
    /**
     * The view must be non-null. Each bind is undone by unbindView().
     */
    void bindView(@Nonnull V view);
    void unbindView();
    void onCloseClick(@Nonnull V unused);
    void onNewArguments(@Nonnull V unused);
}
