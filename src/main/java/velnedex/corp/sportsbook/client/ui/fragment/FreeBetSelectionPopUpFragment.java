/*
 * Shows free-bet bonuses in a pop-up dialog and passes the user's choices to a presenter that is
 * built from the fragment arguments. The presenter drives the list and button visibility through
 * showFreeBets, setSelectedItem and the show*Button methods. Item taps, the remove and cancel
 * buttons and the back key all go back to the presenter, with this fragment as the view. Those
 * view methods use fields set in onViewCreated, so they depend on it having run. On exit the whole
 * pop-up fades out while its content slides down.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.items.FreeBetSelectionItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.FreeBetSelectionPopUpPresenter;
import velnedex.corp.sportsbook.core.betting.view.IFreeBetSelectionPopUpView;
import velnedex.corp.sportsbook.core.data.user.Bonus;
import velnedex.corp.sportsbook.core.data.user.BonusBetType;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public class FreeBetSelectionPopUpFragment extends SportsbookAbstractFragment<FreeBetSelectionPopUpPresenter, IFreeBetSelectionPopUpView>
        implements IFreeBetSelectionPopUpView, FreeBetSelectionItem.Listener {

    /**
     * Argument keys read in createPresenter; BONUS_TYPE holds an int, while the two id keys hold
     * strings.
     */
    public static final String BONUS_TYPE = "BONUS_TYPE";
    public static final String SELECTED_FREE_BET_ID = "SELECTED_FREE_BET_ID";
    public static final String BET_ID = "BET_ID";

    private View mRemoveButton;
    private View mPlaceBetButton;
    private View mCancelButton;
    private View mContentContainer;
    private RecyclerImpl mRecycler;

    @Override
    protected FreeBetSelectionPopUpPresenter createPresenter(@Nonnull IClientContext context) {
        // A missing BONUS_TYPE argument is read as -1 and handed to BonusBetType.valueOf
        // unchanged.
        final BonusBetType bonusBetType = BonusBetType.valueOf(getIntArgument(BONUS_TYPE, -1));
        String selectedFreeBetId = getArgument(SELECTED_FREE_BET_ID);
        String betId = getArgument(BET_ID);
        return new FreeBetSelectionPopUpPresenter(context, selectedFreeBetId, betId, bonusBetType);
    }

    @Nonnull
    @Override
    public PageType getType() {
        return PageType.FREE_BET_SELECTION;
    }

    @Nonnull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key is routed to the presenter's close handler and super is not called, so the
        // dialog does not dismiss itself here.
        Dialog dialog = new Dialog(getActivity(), R.style.BlackNoActionBar) {
            @Override
            public void onBackPressed() {
                mPresenter.onCloseClick(FreeBetSelectionPopUpFragment.this);
            }
        };
        // The null check guards getWindow; clearing FLAG_DIM_BEHIND leaves the screen behind
        // undimmed, and the transparent background lets the inflated layout draw its own backdrop.
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.free_bet_selection, container, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All list updates go through this wrapper: showFreeBets replaces the items and
        // setSelectedItem reads them back.
        mRecycler = new RecyclerImpl(view.findViewById(R.id.free_bet_selection_recycler));

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing separator drawable fail here rather than later, inside
        // the decoration.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_separator)));
        mRecycler.getRecyclerView().addItemDecoration(dividerItemDecoration);

        mRemoveButton = view.findViewById(R.id.remove_button);
        mPlaceBetButton = view.findViewById(R.id.place_cash_bet_button);
        mCancelButton = view.findViewById(R.id.cancel_button);
        mContentContainer = view.findViewById(R.id.content_container);

        // Clicks come back through onViewClick, which tells the buttons apart by identity; the
        // place-bet button has no branch there and falls through to super.onViewClick.
        mRemoveButton.setOnClickListener(this);
        mPlaceBetButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    @Override
    Animator getInternalExitAnimator() {
        // Fade and slide share one duration and play together. For a root 1200 px tall, the
        // content moves from 0 to 1200 px down while alpha goes from 1 to 0.
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mRootView, View.ALPHA, 1.0f, 0.0f);
        animatorAlpha.setDuration(getFragmentAnimationDuration());

        ObjectAnimator animatorTranslate = ObjectAnimator.ofFloat(mContentContainer, View.TRANSLATION_Y, 0.0f, mRootView.getHeight());
        animatorTranslate.setDuration(getFragmentAnimationDuration());

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorTranslate, animatorAlpha);
        return animatorSet;
    }


    @Override
    public void showFreeBets(@Nonnull Collection<Bonus> bonuses, String selectedBonusId, boolean isNeedScroll) {
        // One item is made per bonus, in collection order, and an item is marked selected when its
        // id equals selectedBonusId. If several ids match, selectedIndex ends at the last one.
        // Example: ids [A, B, C] with selected "B" gives selectedIndex 1.
        final List<RecyclerItem> items = new ArrayList<>(bonuses.size());
        int selectedIndex = -1;
        int index = 0;
        for (Bonus bonus : bonuses) {
            final boolean selected = bonus.getBonusId().equals(selectedBonusId);
            if (selected) {
                selectedIndex = index;
            }
            items.add(new FreeBetSelectionItem(bonus, selected, this));
            index++;
        }

        // Scrolling happens only when the caller asks for it and a match was found; selectedIndex
        // stays -1 when selectedBonusId is null or matches nothing.
        if (isNeedScroll && !Strings.isNullOrEmpty(selectedBonusId) && selectedIndex >= 0) {
            mRecycler.getRecyclerView().scrollToPosition(selectedIndex);
        }
        mRecycler.updateItems(items);
    }

    @Override
    public void showRemoveButton(boolean isVisible) {
        mRemoveButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPlaceBetButton(boolean isVisible) {
        mPlaceBetButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectedItem(@Nonnull Bonus bonus) {
        // Every adapter item is cast to FreeBetSelectionItem, so the adapter must hold only items
        // built by showFreeBets.
        for (RecyclerItem item : mRecycler.getAdapter().getItems()) {
            final FreeBetSelectionItem freeBetSelectionItem = (FreeBetSelectionItem) item;
            // A null or empty item id becomes "", so equals is always called on a non-null string.
            // All rows are then rebound by notifyDataSetChanged.
            final String freeBonusId = Strings.isNullOrEmpty(freeBetSelectionItem.getData().getBonusId()) ? "" : freeBetSelectionItem.getData().getBonusId();
            freeBetSelectionItem.setSelected(freeBonusId.equals(bonus.getBonusId()));
        }
        mRecycler.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onViewClick(View view) {
        if (view == mRemoveButton) {
            mPresenter.onRemoveButtonClicked(this);
        } else if (view == mCancelButton) {
            mPresenter.onCloseClick(this);
        } else {
            super.onViewClick(view);
        }
    }

    @Override
    protected IFreeBetSelectionPopUpView getIView() {
        return this;
    }

    /**
     * Called by the FreeBetSelectionItem rows, which receive this fragment as their listener in
     * showFreeBets.
     */
    @Override
    public void onFreeBetItemSelected(Bonus bonus) {
        mPresenter.onFreeBetItemSelected(this, bonus);
    }

    @Override
    public void onFreeBetItemInfoButtonClicked(Bonus bonus) {
        mPresenter.onFreeBetItemInfoButtonClicked(this, bonus);
    }

}
