/*
 * Failed-bet screen that builds a non-clickable header with the betslip title and a close button
 * that reports to this fragment, and creates its FailBettingPresenter from the client context.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.HeaderBettingFail;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.FailBettingPresenter;

public class VBFailBettingFragment extends FailBettingFragment
{
    @Override
    protected HeaderBettingFail createHeader(FragmentActivity activity)
    {
        HeaderBettingFail headerBettingFail = new HeaderBettingFail(activity);
        headerBettingFail.setClickable(false);
        headerBettingFail.setViewOnClickListener(this, R.id.button_close);
        headerBettingFail.getTitleView().setTitle(R.string.bs_title);
        return headerBettingFail;
    }

    @Override
    public FailBettingPresenter createPresenter(IClientContext clientContext)
    {
        return new FailBettingPresenter(clientContext);
    }
}
