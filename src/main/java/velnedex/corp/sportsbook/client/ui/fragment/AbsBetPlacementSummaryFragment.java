/*
 * Bet placement summary screen whose footer swaps its pair of action buttons depending on whether
 * any bet failed. createFooter builds and keeps the footer, and each later setData call rebuilds
 * the footer's buttons. Both buttons forward clicks to the presenter together with this fragment
 * as the summary view.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.Footer;
import velnedex.corp.sportsbook.client.ui.view.SpannableTextView;
import velnedex.corp.sportsbook.client.ui.view.animation.AnimatedButton;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.betting.view.IBetPlacementSummaryView;

public class AbsBetPlacementSummaryFragment extends BetPlacementSummaryFragment {

    private SummaryFooter mFooter;

    @Override
    protected Footer createFooter(FragmentActivity activity) {
        // The footer is kept so that setData can rebuild its buttons, so setData depends on
        // createFooter having run first.
        mFooter = new SummaryFooter(activity, this);
        return mFooter;
    }

    @Override
    public void setData(BetPlacementSummaryData data, boolean addSelection, Runnable action) {
        super.setData(data, addSelection, action);
        mFooter.updateButtons(data.hasFailedBet());
    }

    @Override
    protected void setupDraggingView() {
        // The whole fragment view acts as the drag handle of the sliding panel.
        mSlidingPanel.setDragView(getView());
    }

    class SummaryFooter extends Footer {
        private ViewGroup mFooterButtons;
        private int mHeight;
        private View.OnClickListener mMyDashboardButtonListener;
        private View.OnClickListener mCloseButtonListener;

        public SummaryFooter(Context context, final IBetPlacementSummaryView view) {
            super(context);
            // Both listeners are built once and reused each time updateButtons rebuilds the
            // buttons. They hand the outer summary view to the presenter.
            mMyDashboardButtonListener = v -> mPresenter.onMyDashboardButtonClicked(view);
            mCloseButtonListener = v -> mPresenter.onCloseClick(view);
        }

        @Override
        protected void init(Context context) {
            // The layout is inflated into the footer itself, so the footer becomes its parent.
            View layout = getLayoutInflater().inflate(R.layout.footer_bet_placement_summary, this);

            mFooterButtons = layout.findViewById(R.id.footer_buttons);
            // The footer starts with the no-failure layout until setData reports a failed bet.
            updateButtons(false);

            SpannableTextView betAccepted = layout.findViewById(R.id.bet_accepted);
            betAccepted.setTextWithLink(getResources().getString(R.string.bs_summary_accepted_bets), getResources().getString(R.string.regulatory_our_rules), R.color.regulation_text_color)
                    .setOnLinkClickListener(view -> mPresenter.onOurRulesLinkClick());

            // A spec of 0 means UNSPECIFIED with size 0, so the footer is measured at its natural
            // size. The height is cached after the content is inflated and before super.init runs.
            measure(0, 0);
            mHeight = getMeasuredHeight();
            super.init(context);
        }

        public void updateButtons(boolean hasFailedBet) {
            // With a failed bet, the dashboard button comes first and both buttons use the
            // secondary style. Otherwise close comes first in the call-to-action colour and
            // background, followed by my bets.
            if (hasFailedBet) {
                // The old buttons are cleared because this runs again on every setData call.
                mFooterButtons.removeAllViews();

                mFooterButtons.addView(getAnimatedButton(getString(R.string.bs_to_mybet), getResources().getColor(R.color.sb_colour8), getResources().getDrawable(R.drawable.betslip_button3_rounded), mMyDashboardButtonListener));
                mFooterButtons.addView(getAnimatedButton(getString(R.string.close), getResources().getColor(R.color.sb_colour8), getResources().getDrawable(R.drawable.betslip_button3_rounded), mCloseButtonListener));
            } else {
                mFooterButtons.removeAllViews();
                mFooterButtons.addView(getAnimatedButton(getString(R.string.close), getResources().getColor(R.color.text_colour_cta), getResources().getDrawable(R.drawable.base_button1_rounded), mCloseButtonListener));
                mFooterButtons.addView(getAnimatedButton(getString(R.string.my_bets), getResources().getColor(R.color.sb_colour8), getResources().getDrawable(R.drawable.betslip_button3_rounded), mMyDashboardButtonListener));
            }
        }

        @Override
        public int getFooterHeight() {
            // This returns the height cached in init, and it is not re-measured when the buttons
            // are rebuilt.
            return mHeight;
        }

        private AnimatedButton getAnimatedButton(String text, int color, Drawable background, View.OnClickListener listener) {
            // Passing the container supplies layout params, but the button is not attached here;
            // the caller adds it.
            AnimatedButton button = (AnimatedButton) LayoutInflater.from(getContext()).inflate(R.layout.conformation_page_footer_button, mFooterButtons, false);
            button.setText(text);
            button.setTextColor(color);
            button.setBackground(background);
            button.setOnClickListener(listener);
            return button;
        }
    }

}
