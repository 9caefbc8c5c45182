/*
 * Shows a small info panel for one bet info type, choosing a title and a description string by
 * that type. The type arrives as an enum ordinal in the fragment arguments; the close button is
 * handed to the presenter, and the back press is consumed here.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.MyBetDetailsInfoData;
import velnedex.corp.sportsbook.core.my_bets.MyBetDetailsInfoPresenter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public class MyBetDetailsInfoFragment extends SportsbookAbstractFragment<MyBetDetailsInfoPresenter, ISportsbookNavigationPage> {

    /**
     * Argument key holding the InfoType ordinal. When it is absent the default 0 selects the first
     * constant; any stored index must be a valid ordinal or the array lookup throws.
     */
    public static final String INFO_TYPE_ARG = "info_type_arg";

    @Override
    protected MyBetDetailsInfoPresenter createPresenter(IClientContext clientContext) {
        return new MyBetDetailsInfoPresenter(clientContext);
    }

    @Override
    public PageType getType() {
        return PageType.MY_BET_DETAILS_INFO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_my_bet_details_info, container, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int infoTypeIndex = getIntArgument(INFO_TYPE_ARG, 0);
        MyBetDetailsInfoData.InfoType infoType = MyBetDetailsInfoData.InfoType.values()[infoTypeIndex];

        TextView title = view.findViewById(R.id.my_bet_details_info_title);
        TextView text = view.findViewById(R.id.my_bet_details_info_text);
        
        view.findViewById(R.id.my_bet_details_info_close).setOnClickListener(v -> mPresenter.onCloseClick(this));

        // The four cases each set both texts; any other info type leaves the layout's own text.
        switch (infoType) {
            case FREE_BET:
                title.setText(R.string.my_bets_freebetInfo_title);
                text.setText(R.string.my_bets_freebetInfo_message);
                break;
            case BOG:
                title.setText(R.string.horse_racing_best_odds_guaranteed);
                text.setText(R.string.my_bets_details_info_bog_description);
                break;
            case RULE_4_DEDUCTION:
                title.setText(R.string.my_bets_details_info_rule_4_deduction);
                text.setText(R.string.my_bets_details_info_rule_4_deduction_description);
                break;
            case DEAD_HEAT:
                title.setText(R.string.my_bets_details_info_rule_dead_heat);
                text.setText(R.string.my_bets_details_info_rule_dead_heat_description);
                break;
        }
    }

    @Override
    public boolean onActivityBackPressed() {
        // The superclass handler still runs, then true marks the back press as handled so the
        // activity does nothing further with it.
        super.onActivityBackPressed();
        return true;
    }

    @Override
    protected ISportsbookNavigationPage getIView() {
        return this;
    }
}
