/*
 * Defines the shared contract of a betslip model that holds picked bets and acts as both a
 * placement and a controller interface. Its default methods keep a caller-supplied set of error
 * types in step with current conditions, and each one adds or removes only its own error kinds.
 * These methods change the passed set in place and return nothing, so callers must pass a mutable
 * set and read it afterwards. buildBetID derives an identifier from a bet type and a group of bets
 * that does not depend on the order of the bets.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.MixUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IBaseBetslipModel extends IBaseBetPlacement, IBetslipController
{
    BigDecimal maxNetWinnings();

    BigDecimal getDefaultStakeSession();

    List<Bet> picked();

    int size();

    int maxNumber();

    Bet getBet(String betId);

    boolean removeExpiredPicks();

    void invalidate();

    Collection<Bet> allBets();

    /**
     * An error is kept only when user info is present and its restrictions forbid placement. In
     * that case the KYC variant is chosen if authorization data exists and is not fully verified,
     * and the plain variant is chosen otherwise. Each branch removes the other variant, so at most
     * one of the two is ever in the set. Because getAuthorizationData is called directly,
     * authorization must not be null whenever that restriction branch is taken.
     */
    default void resolveBetPlacementDisable(Set<Error.Type> errorTypes, Authorization authorization, UserInfo UserInfoData)
    {
        if (UserInfoData != null && !UserInfoData.getUserRestrictions().isBetPlacementAllowed())
        {
            AuthorizationData authorizationData = authorization.getAuthorizationData();
            if (authorizationData != null && !authorizationData.isKycFullyVerified())
            {
                errorTypes.remove(Error.Type.BET_PLACEMENT_DISABLED);
                errorTypes.add(Error.Type.BET_PLACEMENT_DISABLED_KYC);
            }
            else
            {
                errorTypes.remove(Error.Type.BET_PLACEMENT_DISABLED_KYC);
                errorTypes.add(Error.Type.BET_PLACEMENT_DISABLED);
            }
        }
        else
        {
            errorTypes.remove(Error.Type.BET_PLACEMENT_DISABLED);
            errorTypes.remove(Error.Type.BET_PLACEMENT_DISABLED_KYC);
        }

    }

    /**
     * The stake comparison runs only when accountBalanceSufficient is true, and accountBalance
     * must then be non-null. An equal amount passes: a total stake of 10 against a balance of 10
     * gives compareTo 0, so the error is removed. When the flag is false, INSUFFICIENT_FUNDS is
     * always cleared.
     */
    default void resolveInsufficientFunds(boolean accountBalanceSufficient, @Nonnull Set<Error.Type> errorTypes,BigDecimal accountBalance)
    {
        if(accountBalanceSufficient) {
            if (totalStake(false).compareTo(accountBalance) > 0) {
                errorTypes.add(Error.Type.INSUFFICIENT_FUNDS);
            } else {
                errorTypes.remove(Error.Type.INSUFFICIENT_FUNDS);
            }
        }else{
            errorTypes.remove(Error.Type.INSUFFICIENT_FUNDS);
        }
    }

    /**
     * With NOT, any trend other than NONE flags ODDS_CHANGED. With HIGHER, only a DOWN trend flags
     * it, so rises are accepted silently. ANY always clears it. An acceptance value with no case
     * here leaves the set untouched.
     */
    default void resolveOddsChanging(@Nonnull ISettings.OddsAcceptance oddsAcceptance, @Nonnull OddsData.Trend trend,
                                     @Nonnull Set<Error.Type> errors)
    {
        switch (oddsAcceptance)
        {
            case NOT :
                switch (trend)
                {
                    case NONE :
                        errors.remove(Error.Type.ODDS_CHANGED);
                        break;
                    default:
                        errors.add(Error.Type.ODDS_CHANGED);
                        break;
                }
                break;
            case HIGHER :
                switch (trend)
                {
                    case DOWN :
                        errors.add(Error.Type.ODDS_CHANGED);
                        break;
                    default:
                        errors.remove(Error.Type.ODDS_CHANGED);
                        break;
                }
                break;
            case ANY:
                errors.remove(Error.Type.ODDS_CHANGED);
                break;
        }
    }

    default String buildBetID(@Nonnull BetType betType, @Nonnull Collection<Bet> bets)
    {
        // Sorting the ids makes the result independent of the order of the bets, and duplicate ids
        // collapse into one entry.
        final TreeSet<String> betIds = new TreeSet<String>(String::compareTo);
        for (final Bet bet : bets)
        {
            betIds.add(bet.getId());
        }
        final StringBuilder ids = new StringBuilder();

        CollectionUtils.iterate(betIds, ids::append);
        // The sorted ids are joined with no separator and followed by the type name before
        // hashing. For example, bets b2 and a1 give the string a1b2 followed by the type name.
        return MixUtils.getChecksumMD5(ids.append(betType.name()).toString());
    }

    void startUpdates();

    void stopUpdates();

    @Nonnull
    BettingData getModeData(@Nullable BetPlacementMode betPlacementMode);
}
