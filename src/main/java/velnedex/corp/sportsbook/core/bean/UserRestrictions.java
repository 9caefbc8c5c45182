/*
 * Holds three per-user permission flags, for bet placement, deposit and withdrawal, each starting
 * as allowed (true) until its setter turns it off; callers read the getters to decide what to
 * permit.
 */
package velnedex.corp.sportsbook.core.bean;

public class UserRestrictions {

    private boolean isBetPlacementAllowed = true;
    private boolean isDepositAllowed = true;
    private boolean isWithdrawAllowed = true;

    public boolean isBetPlacementAllowed() {
        return isBetPlacementAllowed;
    }

    public void setBetPlacementAllowed(boolean betPlacementAllowed) {
        isBetPlacementAllowed = betPlacementAllowed;
    }

    public boolean isDepositAllowed() {
        return isDepositAllowed;
    }

    public void setDepositAllowed(boolean depositAllowed) {
        isDepositAllowed = depositAllowed;
    }

    public boolean isWithdrawAllowed() {
        return isWithdrawAllowed;
    }

    public void setWithdrawAllowed(boolean withdrawAllowed) {
        isWithdrawAllowed = withdrawAllowed;
    }
}
