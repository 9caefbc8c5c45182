/*
 * Shows a reality-check pop-up. Its title and description come from fragment arguments and are
 * handed to the presenter. The close button is hidden and unwired and back is ignored, so the user
 * can only leave through the dialog's own actions. While the timer runs, updateTimer refreshes the
 * description from the presenter and reposts itself on the root view every second, until stopTimer
 * removes the pending callback. The continue, logout and underlined history actions each report
 * the presenter's interval to the UI tracker.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.dialog.IRealityCheckPopUpView;
import velnedex.corp.sportsbook.core.dialog.RealityCheckPopUpPresenter;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public class RealityCheckPopUp extends PopUpFragment<RealityCheckPopUpPresenter, IRealityCheckPopUpView> implements IRealityCheckPopUpView {

    private TextView mViewHistory;

    /**
     * Kept in one field so that stopTimer removes the same Runnable instance that updateTimer
     * posts; removeCallbacks matches by identity, so a new method reference would not cancel
     * anything.
     */
    private Runnable mTimeRunnable = this::updateTimer;

    @Override
    public PageType getType() {
        return PageType.REALITY_CHECK;
    }

    @Override
    protected RealityCheckPopUpPresenter createPresenter(@Nonnull IClientContext c) {
        String title = getArgument("TITLE");
        String message = getArgument("DESCRIPTION");
        return new RealityCheckPopUpPresenter(c, title, message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reality_check_pop_up_dialog, container, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With the close button hidden and its listener cleared, only the pop-up's own actions can
        // dismiss it.
        mCloseButton.setVisibility(View.INVISIBLE);
        mCloseButton.setOnClickListener(null);

        mViewHistory = view.findViewById(R.id.view_account_history);
        // Underlines the link's existing layout text by wrapping it in a SpannableString with one
        // span from 0 to its full length.
        SpannableString content = new SpannableString(mViewHistory.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mViewHistory.setText(content);
        mViewHistory.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // Compared by reference against the view stored in onViewCreated.
        if (v == mViewHistory)
            onHistoryAction();
    }

    /***********************************************************************************************
     *
     *
     * Interface methods
     *
     *
     **********************************************************************************************/

    @Override
    public void startTimer() {
        // Runs the first refresh at once rather than after a one-second delay; each run schedules
        // the next one.
        updateTimer();
    }

    @Override
    public void stopTimer() {
        // Cancels the next scheduled refresh, which ends the chain because only updateTimer
        // reposts the Runnable.
        mRootView.removeCallbacks(mTimeRunnable);
    }

    @Override
    protected IRealityCheckPopUpView getIView() {
        return this;
    }

    /**
     * The empty body swallows the back press, so back never closes this pop-up.
     */
    @Override
    protected void onBackPressed() {}

    @Override
    public void onContinueAction() {
        UITrackDispatcher.IMPL.onRealityCheckContinueClick(mPresenter.getInterval());
    }

    @Override
    public void onLogoutAction() {
        UITrackDispatcher.IMPL.onRealityCheckLogoutClick(mPresenter.getInterval());
    }

    private void onHistoryAction() {
        // The presenter handles the click first, then the tracker records the current interval.
        mPresenter.onViewHistoryClicked(this);
        UITrackDispatcher.IMPL.onRealityCheckHistoryClick(mPresenter.getInterval());
    }

    private void updateTimer() {
        updateDescription(mPresenter.getDescription());
        // Reposting from inside the Runnable makes the description refresh once per second until
        // stopTimer removes it.
        mRootView.postDelayed(mTimeRunnable, DateUtils.SECOND_IN_MILLIS);
    }
}
