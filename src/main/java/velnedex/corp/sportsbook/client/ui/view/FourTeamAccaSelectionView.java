/*
 * Specialises the inherited multi-selection button for four-team accumulator odds: init gives it a
 * fixed id, a shared text size and padding, a label with the odds placeholder removed, and a
 * hidden lock view. After that the label is shown only while the view is activated.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import velnedex.corp.sportsbook.client.R;

import javax.annotation.Nonnull;

public class FourTeamAccaSelectionView extends MultiSelectionView {

    public FourTeamAccaSelectionView(Context context) {
        super(context);
    }

    public FourTeamAccaSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FourTeamAccaSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(@Nonnull Context context) {
        // Called before the restyling below, which works on the inherited mValueView, mLockView
        // and mNameView.
        super.init(context);

        setId(R.id.odds_main_4_team_acca);

        final float textSize = getResources().getDimension(R.dimen.four_teams_acca_odds_text);
        final int dimen = getResources().getDimensionPixelSize(R.dimen.four_teams_acca_odds_padding);

        // Removes the placeholder together with its leading space; if the string lacks that exact
        // token it is left unchanged.
        String fullText = context.getString(R.string.home_top_four_team_accas_odds_button).replace(" {totalOdds}", "");

        // Left padding is half the vertical padding, so 8 px gives 4, 8, 0, 8.
        mValueView.setPadding(dimen / 2, dimen, 0, dimen);
        mLockView.setPadding(0, dimen, 0, dimen);
        mValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mNameView.setText(fullText);
        mLockView.setVisibility(View.GONE);
    }

    @Override
    public void onActivatedStateChanged(boolean state) {
        super.onActivatedStateChanged(state);
        mNameView.setVisibility(state ? View.VISIBLE : View.GONE);
    }

}
