/*
 * Presenter for the screen shown after bet placement fails. It reads a BetPlacementSummaryData
 * serialized as JSON from the view arguments and counts the failed bets to pick a headline. It
 * then passes the error set and the headline to the view. While bound it listens to authorization
 * and closes the screen on logout or session expiry; the other login callbacks do nothing.
 */
package velnedex.corp.sportsbook.core.betting;

import com.google.gson.Gson;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.betting.view.IFailBettingView;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FailBettingPresenter extends BetPlacementPresenter<IFailBettingView> implements Authorization.Listener {

    /**
     * Argument key is the fully qualified class name of BetslipState.
     */
    public static final String BETSLIP_STATE = BetslipState.class.getName();
    public static final String BET_BUILDER = "bet_builder";
    public static final String BETPLACEMENT_DATA_KEY = "betplacement_data_key";
    /**
     * Argument key for the number of bets in the failed request, read with a default of 0.
     */
    public static final String NUMBER_OF_BETS = "number_of_bets_in_request";

    public FailBettingPresenter(IClientContext pClientContext) {
        super(pClientContext);
    }

    void showBettingResult(@Nonnull IFailBettingView pView, @Nullable BetPlacementSummaryData pData, int pNumberOfBets) {
        Set<String> errors;
        IResourcesProvider resourcesProvider = mClientContext.getResourcesProvider();
        // Default headline, kept when data is present, there is no general error and no failed bet
        // is counted.
        String headLine = resourcesProvider.stringFromEnum(StringIds.SUMMARY_SECTION_HEADER_ONE_BET_ONE_ERROR);
        int numberOfBetsWithError = 0;

        if (pData != null) {
            errors = pData.errors;
            if (pData.hasFailedBet()) {
                switch (pData.mode) {
                    // For singles, every failed pick is a separate failed bet.
                    case SINGLE:
                        numberOfBetsWithError = pData.picksData.failedPicks.size();
                        break;
                    // An accumulator is one bet no matter how many of its picks failed.
                    case ACCA:
                        numberOfBetsWithError = 1;
                        break;
                    case SYSTEM:
                        numberOfBetsWithError = 0;
                        boolean hasCombo = false;
                        // For systems, all failed combo picks together count as one bet, and each
                        // other failed pick counts as one. The loop stops once the total passes 1,
                        // since the headline only separates one from several. Example: picks
                        // [single, combo, combo] give 1, then 1+1=2 and the loop breaks, so the
                        // count is 2.
                        for (BetPlacementSummaryData.PicksData.Pick fail : pData.picksData.failedPicks) {
//                            if selection is combo and it's first combo
                            if (fail.type.compareToIgnoreCase("combo") == 0) {
                                hasCombo = true;
                            } else {
                                numberOfBetsWithError++;
                            }
                            if (numberOfBetsWithError + (hasCombo ? 1 : 0) > 1) {
                                break;
                            }
                        }
                        // The combo contribution is added once, after the loop.
                        numberOfBetsWithError += (hasCombo ? 1 : 0);
                        break;
                    default:
                        numberOfBetsWithError = 0;
                        break;
                }
            } else {
                numberOfBetsWithError = 0;
            }
        } else {
            // Without summary data the view still receives a non-empty set, holding a single empty
            // string, together with the general-error headline.
            errors = Collections.singleton("");
        }

        if (pData != null) {
            // A general error overrides the bet count when choosing the headline.
            if (pData.errorMessage.hasGeneralError()) {
                headLine = resourcesProvider.stringFromEnum(StringIds.SUMMARY_SECTION_HEADER_GENERAL_ERROR);
            } else if (numberOfBetsWithError > 0) {
                headLine = numberOfBetsWithError == 1
                        ? resourcesProvider.stringFromEnum(StringIds.SUMMARY_SECTION_HEADER_ONE_BET_ONE_ERROR)
                        : resourcesProvider.stringFromEnum(StringIds.SUMMARY_SECTION_HEADER_SEVERAL_BETS_ONE_ERROR);
            }
        } else {
            headLine = resourcesProvider.stringFromEnum(StringIds.SUMMARY_SECTION_HEADER_GENERAL_ERROR);
        }
        pView.showErrors(errors, headLine);
    }

    @Nullable
    BetPlacementSummaryData getData(@Nonnull IFailBettingView pView) {
        // Null when the argument is absent; otherwise Gson deserializes the JSON into a new
        // summary instance.
        String json = pView.getArgument(BETPLACEMENT_DATA_KEY);
        if (json != null) {
            return new Gson().fromJson(
                    json,
                    BetPlacementSummaryData.class);
        }
        return null;
    }

    @Override
    protected void onViewBound(@Nonnull IFailBettingView pView) {
        super.onViewBound(pView);

        mClientContext.getAuthorization().addListener(this);
        // The screen shows results only when the betslip state argument resolves to a known state;
        // otherwise the view stays empty.
        BetslipState state = BetslipState.byKey(pView.getArgument(BETSLIP_STATE));
        int leagueOfBets = pView.getIntArgument(NUMBER_OF_BETS, 0);
        if (state != null) {

            BetPlacementSummaryData betPlacementSummaryData = getData(pView);
            showBettingResult(pView, betPlacementSummaryData, leagueOfBets);
        }
    }

    @Override
    protected void onViewUnbound(IFailBettingView pView) {
        super.onViewUnbound(pView);
        mClientContext.getAuthorization().removeListener(this);
    }

    public void onBetslipButtonClick(@Nonnull IFailBettingView pView) {
        pView.exit();
        pView.getNavigation().openBetslip(null);
    }

    @Override
    public void onLogout() {
        // Logout and session expiry both close this screen.
        runViewUIAction(ISportsbookView::exit);
    }

    @Override
    public void onSessionExpired() {
        runViewUIAction(ISportsbookView::exit);
    }

    @Override
    public void onStartLogin() {
    }

    @Override
    public void onFinishPartialLoginWithSuccess(Authorization.Mode pMode, @Nonnull LoginResponsePartial pResponse) {
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode pMode, @Nonnull LoginResponseFull pResponse) {
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode pMode, AuthorizationInputData pAuthorizationInputData, AuthorizationErrors.ErrorType pErrorType, Exception pError) {
    }
}
