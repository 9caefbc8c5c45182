/*
 * One participant row of a sets header: a name label and an optional won-sets counter. Child views
 * are bound in onFinishInflate, so the row must be inflated from a layout that contains
 * participant_1 and sets_count before any setter is called. The name starts in the brand's bold
 * font. Later calls change its size and colour by in-play state, and change its weight.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;

public class SetsParticipantView extends LinearLayout {

    private BaseTextView mParticipant;

    private BaseTextView mSetsCount;

    public SetsParticipantView(Context context) {
        super(context);
    }

    public SetsParticipantView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetsParticipantView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mParticipant = findViewById(R.id.participant_1);
        // The name starts bold; setParticipantBolding can switch it to the regular font later.
        mParticipant.setTypeface(Brand.getFontStyle().getBoldFont(getContext()));

        mSetsCount = findViewById(R.id.sets_count);
    }

    public void setParticipant(String participant, boolean isInPlay) {
        mParticipant.setText(participant);
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        mParticipant.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tennis_participant_text_size_1));
        mParticipant.setIncludeFontPadding(true);
        // The in-play colour is used only when isInPlay is true; otherwise the tennis participant
        // colour is used.
        mParticipant.setTextColor(ContextCompat.getColor(getContext(), isInPlay ? R.color.scoreboard_participant_text_color_in_play : R.color.tennis_participant_text_color));
    }

    public void setParticipantBolding(boolean isFinished) {
        // true selects the brand bold font and false the regular font.
        mParticipant.setTypeface(isFinished ? Brand.getFontStyle().getBoldFont(getContext()) : Brand.getFontStyle().getRegularFont(getContext()));
    }

    /**
     * null hides the counter; any string, including a zero count, shows it.
     */
    public void setWonSetsCount(String count) {
        if (count == null) {
            mSetsCount.setVisibility(GONE);
        } else {
            mSetsCount.setVisibility(VISIBLE);
            mSetsCount.setText(count);
        }
    }

}
