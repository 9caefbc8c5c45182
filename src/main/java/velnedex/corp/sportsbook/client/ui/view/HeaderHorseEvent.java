/*
 * Header for animal-racing events. It uses the racing variant of the single-event title view and
 * takes its height from a horse-specific dimension; all other header behaviour comes from the base
 * class.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.SingleEventHeaderTitleView;

public class HeaderHorseEvent extends HeaderBase{

    private SingleEventHeaderTitleView mHeaderTitleView;

    public HeaderHorseEvent(Context context) {
        super(context);
    }

    public HeaderHorseEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderHorseEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeaderHorseEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void createTitleView(Context context) {
        // The title view is built by the factory with the animal-racing type rather than by a
        // constructor. It is kept in a field so getTitleView returns the same instance every time.
        mHeaderTitleView = SingleEventHeaderTitleView.instantiate(SingleEventHeaderTitleView.Type.ANIMAL_RACING, context);
    }

    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.horse_sev_header_height);
    }

    @Override
    public SingleEventHeaderTitleView getTitleView() {
        return mHeaderTitleView;
    }
}
