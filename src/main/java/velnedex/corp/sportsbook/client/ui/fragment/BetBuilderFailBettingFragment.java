/*
 * Failure screen for a bet builder bet, built on FailBettingFragment. It supplies a header titled
 * with the bet builder name that has only its close button wired to this fragment, creates a
 * FailBetBuilderPresenter, and relabels the betslip button so it returns to the bet builder.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.HeaderBettingFail;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.FailBetBuilderPresenter;

import javax.annotation.Nonnull;

public class BetBuilderFailBettingFragment extends FailBettingFragment<FailBetBuilderPresenter> {

    @Override
    protected HeaderBettingFail createHeader(FragmentActivity activity) {
        HeaderBettingFail header = new HeaderBettingFail(activity);
        // The header as a whole ignores taps; only the close button forwards clicks to this
        // fragment.
        header.setClickable(false);
        header.setViewOnClickListener(this, R.id.button_close);
        header.getTitleView().setTitle(R.string.bet_builder);

        return header;
    }

    @Override
    public FailBetBuilderPresenter createPresenter(IClientContext clientContext) {
        return new FailBetBuilderPresenter(clientContext);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView betslipButton = view.findViewById(R.id.betslip_button);
        // Set after the base onViewCreated so this label replaces the betslip one.
        betslipButton.setText(getString(R.string.bet_builder_back_to_bet_builder));
    }
}
