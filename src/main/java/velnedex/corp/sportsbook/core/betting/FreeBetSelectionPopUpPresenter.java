package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.view.IFreeBetSelectionPopUpView;
import velnedex.corp.sportsbook.core.data.BonusManager;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.BonusBetType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Presenter for a popup listing the free bets that can be applied to one bet, or to the
 * accumulator when the bonus type is COMBO. On binding it fills the list and then listens to the
 * bonus manager, refreshing on each update and closing itself once no free bet is available. The
 * list is sorted by valid date, oldest first. Selecting or removing a free bet goes through the
 * betslip, and every close invalidates the betslip.
 */
public class FreeBetSelectionPopUpPresenter extends BasePresenter<IFreeBetSelectionPopUpView> implements BonusManager.Listener {
	private final String mSelectedFreeBetId;
	private final String mBetId;
	private final BonusBetType mBonusType;
	/**
	 * True only until the first showFreeBets call, so the view can tell the first fill from later
	 * refreshes.
	 */
	private boolean mInitialUpdate = true;
	
	public FreeBetSelectionPopUpPresenter(IClientContext clientContext, String selectedFreeBetId, String betId, BonusBetType bonusType) {
		super(clientContext);
		mSelectedFreeBetId = selectedFreeBetId;
		mBetId = betId;
		mBonusType = bonusType;
	}

	@Override
	protected void onViewBound(@Nonnull IFreeBetSelectionPopUpView view) {
		super.onViewBound(view);
		// The list is filled once before the listener is registered.
		update(view);
		mClientContext.getBonusManager().addListener(this);
	}
	
	@Override
	protected void onViewUnbound(IFreeBetSelectionPopUpView view) {
		super.onViewUnbound(view);
		mClientContext.getBonusManager().removeListener(this);
	}
	
	private void update(@Nonnull IFreeBetSelectionPopUpView view) {
		view.showRemoveButton(!Strings.isNullOrEmpty(mSelectedFreeBetId));
		List<Bonus> freeBets;
		// Accumulator free bets are matched against all picked bets; other types use the single
		// bet identified by mBetId.
		if(mBonusType == BonusBetType.COMBO) {
			freeBets = mClientContext.getBonusManager().freeBetsForAcca(mClientContext.getBetslip().picked(), mSelectedFreeBetId);
		} else {
			freeBets = mClientContext.getBonusManager().freeBetsForSingle(mClientContext.getBetslip().getBet(mBetId), mSelectedFreeBetId);
		}
		
		// An empty list closes the popup rather than showing nothing.
		if(freeBets.isEmpty()) {
			view.exit();
		} else {
			// Entries without a valid date count as 0 and so sort before dated ones; for example
			// null, then earlier dates, then later dates.
			Collections.sort(freeBets, (left, right) -> {
				long leftDate = left.getValidDate() == null ? 0L : left.getValidDate().getTime();
				long rightDate = right.getValidDate() == null ? 0L : right.getValidDate().getTime();
				return Long.compare(leftDate, rightDate);
			});
			
			view.showFreeBets(freeBets, mSelectedFreeBetId, mInitialUpdate);
			mInitialUpdate = false;
		}
	}
	
	public void onRemoveButtonClicked(IFreeBetSelectionPopUpView view) {
		// Acts only when a free bet was selected when the popup opened.
		if(!Strings.isNullOrEmpty(mSelectedFreeBetId)) {
			mClientContext.getBetslip().removeFreeBet(mBetId);
			mClientContext.getBetslip().invalidate();
			onCloseClick(view);
		}
	}
	
	public void onFreeBetItemInfoButtonClicked(IFreeBetSelectionPopUpView view, Bonus item) {
		view.getNavigation().openExternalBrowser("https://support.example/");
	}
	
	public void onFreeBetItemSelected(IFreeBetSelectionPopUpView view, Bonus item) {
		// Items without a bonus id are ignored and the popup stays open.
		if(!Strings.isNullOrEmpty(item.getBonusId())) {
			mClientContext.getBetslip().addFreeBet(mBetId, item.getBonusId());
			view.setSelectedItem(item);
			onCloseClick(view);
		}
	}

	@Override
	public void onFreeBetUpdated(Map<String, Bonus> updatedFreeBets) {
		runViewUIAction(this::update);
	}
	
	@Override
	public void onCloseClick(@Nonnull IFreeBetSelectionPopUpView view) {
		super.onCloseClick(view);
		// Runs on every close, including those triggered by selection and removal.
		mClientContext.getBetslip().invalidate();
	}
}
