/*
 * Betting header on the round-corner base: non-clickable, with a betslip-style brand background
 * whose colour resource comes from getHeaderBackgroundColor, a simple title view, and the title at
 * index 0. Subclasses change the colour by overriding getHeaderBackgroundColor, as
 * HeaderBettingFail does.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.SimpleHeaderTitleView;

import javax.annotation.Nonnull;

public class HeaderBetting extends HeaderRoundCorner {

    private SimpleHeaderTitleView mTitleView;

    public HeaderBetting(Context context) {
        super(context);
    }

    public HeaderBetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderBetting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeaderBetting(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(@Nonnull Context context) {
        super.init(context);
        // Set after super.init so this value wins over anything set there.
        setClickable(false);
        setBackground(Brand.getUiFactory().getBetSlipHeaderBackground(context, getHeaderBackgroundColor()));
    }

    @Override
    protected void createTitleView(Context context) {
        mTitleView = new SimpleHeaderTitleView(context);
    }

    /**
     * Read once in init during construction; changing what it returns later has no effect on an
     * existing header.
     */
    @ColorRes
    protected int getHeaderBackgroundColor() {
        return R.color.betslip_header_background;
    }

    @Override
    public SimpleHeaderTitleView getTitleView() {
        return mTitleView;
    }

    @Override
    protected int getTitleIndex() {
        return 0;
    }
}
