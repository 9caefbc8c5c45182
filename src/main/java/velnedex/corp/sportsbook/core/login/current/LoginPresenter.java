/*
 * Presents the login screen. On bind it starts timing the handle phase, listens to the view's
 * navigation and reports the login opening to the tracker. On unbind it removes that navigation
 * listener. After authorization it turns each post-login data item into a queued action: a
 * slider-game opener or a page opener, both bound to the view's navigation. While bound, it
 * watches for an attached terms-and-conditions page, and a decline there puts the manual login
 * form back into an editable state with an error.
 */
package velnedex.corp.sportsbook.core.login.current;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AbstractLoginPresenter;
import velnedex.corp.sportsbook.core.login.base.post_login.PostAuthorizationAction;
import velnedex.corp.sportsbook.core.login.base.post_login.PostLoginData;
import velnedex.corp.sportsbook.core.login.base.post_login.SportsBookOpenPageAction;
import velnedex.corp.sportsbook.core.login.current.post_login.OpenPageAction;
import velnedex.corp.sportsbook.core.login.current.post_login.OpenSliderAction;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.web.ITermsAndConditionsView;

import java.util.Queue;

import javax.annotation.Nonnull;

public class LoginPresenter extends AbstractLoginPresenter<ILoginView> {

    public LoginPresenter(IClientContext clientContext, ILoginView view) {
        super(clientContext, view);
    }

    @Override
    protected void onViewBound(@Nonnull ILoginView view) {
        // The start time is marked before the superclass binding runs, so that binding work counts
        // toward the handle phase.
        getTrackPerformanceData().markStartTime(TrackPerformanceData.Phase.HANDLE);
        super.onViewBound(view);
        view.getNavigation().addNavigationListener(this);
        TrackDispatcher.IMPL.onOpenLogin(getTrackPerformanceData());
    }

    @Override
    protected void onViewUnbound(ILoginView view) {
        super.onViewUnbound(view);
        // Undoes the listener registration made in onViewBound, after the superclass unbinding.
        view.getNavigation().removeNavigationListener(this);
    }

    @Override
    protected void generatePostLoginActions(
            IClientContext clientContext,
            ILoginView view,
            Queue<PostAuthorizationAction> queue,
            PostAuthorizationAction.Listener listener,
            PostLoginData ... postLoginData
    ) {
        // A null varargs array queues nothing. Otherwise the actions are queued in the order the
        // items are given.
        if (postLoginData != null) {
            Navigation navigation = view.getNavigation();
            for (PostLoginData pl : postLoginData) {
                switch (pl.getPageType()) {
                    case SLIDER_GAME:
                        // Only the gameID parameter is passed on, and OpenSliderAction accepts a
                        // null id.
                        queue.add(new OpenSliderAction(listener, navigation, pl.getParameters().get("gameID")));
                        break;
                    default:
                        // Every other page type goes to OpenPageAction, which picks the navigation
                        // call per type or stops itself.
                        queue.add(new OpenPageAction(clientContext, navigation, pl));
                        break;
                }
            }
        }
    }

    @Override
    protected SportsBookOpenPageAction generateRegistrationOpenPageAction(IClientContext clientContext, PostLoginData postLoginData) {
        // Registration reuses the same page-opening action as post-login pages, bound to the
        // current view's navigation.
        return new OpenPageAction(clientContext, view().getNavigation(), postLoginData);
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        super.onPageAttached(navigation, page);
        // Only a page of this type is cast to ITermsAndConditionsView; every page still reaches
        // the superclass handling first.
        if (page.getType() == PageType.TERMS_AND_CONDITIONS) {
            ((ITermsAndConditionsView)page).addListener(new ITermsAndConditionsView.Listener() {
                @Override
                public void onTacAccepted() {

                }

                @Override
                public void onTacDeclined() {
                    // Works through the manual-login sub-view so that the form is editable again
                    // and password and captcha are cleared before the TAC_DECLINED error is shown.
                    runViewAction(view -> view.runManualLoginViewAction(manualView -> {
                        manualView.setProgressVisibility(false);
                        manualView.setLoginFieldsEnabled(true, false);
                        manualView.clearPassword();
                        manualView.clearCaptcha();
                        manualView.scrollToTop();
                        manualView.showError(AuthorizationErrors.ErrorType.TAC_DECLINED, null);
                    }));
                }
            });
        }
    }
}
