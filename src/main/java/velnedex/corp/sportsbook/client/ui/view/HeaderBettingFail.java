/*
 * Betting header for a failed bet: it switches the background colour resource and recolours the
 * close button text.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

import javax.annotation.Nonnull;

public class HeaderBettingFail extends HeaderBetting {

    public HeaderBettingFail(Context context) {
        super(context);
    }

    public HeaderBettingFail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderBettingFail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeaderBettingFail(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(@Nonnull Context context) {
        // The close button must exist by the time super.init returns; otherwise findViewById
        // returns null and the cast call throws.
        super.init(context);

        ((TextView) findViewById(R.id.button_close)).setTextColor(ContextCompat.getColor(context, R.color.betslip_text_color));
    }

    @Override
    protected int getHeaderBackgroundColor() {
        return R.color.betslip_header_footer_background;
    }
}
