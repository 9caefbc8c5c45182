/*
 * Presenter contract for bet placement screens, generic over the view it drives. Through its
 * parent interfaces it also receives keyboard events, placement-observable callbacks and settings
 * changes.
 */
package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.betting.AbsBetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.IBetplacementObservable;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.keyboard.KeyboardListener;

/**
 * Contract for betting presenters.
 */
public interface IBetPlacementPresenter<V extends IBetPlacementView> extends KeyboardListener, IBetplacementObservable.Listener, UserDataManager.SettingsListener {

    void onDepositClicked(V view);

    void onSubmitClicked(V view);

    void onBetClicked(AbsBetPlacementPresenter.PickData pickData);

    /**
     * Removal takes the base placement view rather than V, so any placement view can be passed.
     */
    void onBetRemove(IBetPlacementView view, AbsBetPlacementPresenter.PickData pickData);

    void onBetRemovedWithAnimation();

    void onBetInputClicked(IBetPlacementView view, AbsBetPlacementPresenter.PickData data);

    /**
     * States handed to IBetPlacementView.setSubmitState, which also receives separate enabled and
     * boosted flags.
     */
    enum SubmitState {
        REMOVE_EXPIRED,
        REMOVE_SUSPENDED,
        DESELECT,
        NOT_READY,
        NOT_READY_WITH_DATA,
        READY_WITHOUT_BOOST,
        READY_WITHOUT_BOOST_AND_ACCEPT,
        ACCEPT,
        READY
    }
}
