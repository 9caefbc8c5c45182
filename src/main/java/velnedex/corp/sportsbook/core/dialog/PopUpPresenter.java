/*
 * Base presenter for pop-ups that holds a fixed title and description and writes them to the view
 * in init once the view is bound. Subclasses override init to fill the view differently. By
 * default, the left, right and close buttons all go to the inherited onCloseClick.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;

import javax.annotation.Nonnull;

public abstract class PopUpPresenter<V extends ICommonPopUpView> extends BasePresenter<V> {

    protected final String mTitle;
    protected final String mDescription;

    public PopUpPresenter(IClientContext clientContext, String title, String description) {
        super(clientContext);
        mTitle = title;
        mDescription = description;
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);
        // init runs after the base binding, so the view is ready to receive updates.
        init(view);
    }

    protected void init(V view) {
        view.updateTitle(mTitle);
        view.updateDescription(mDescription);

    }

    public void onLeftButtonClicked(V view) {
        onCloseClick(view);
    }

    public void onRightButtonClicked(V view) {
        onCloseClick(view);
    }

    public void onCloseButtonClicked(V view) {
        onCloseClick(view);
    }
}
