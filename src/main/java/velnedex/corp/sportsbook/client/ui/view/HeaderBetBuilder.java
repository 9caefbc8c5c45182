/*
 * Header for the bet builder: it inflates the badge layout into itself, centres the badge content
 * vertically, hides the badge's expand arrow and adds the header icons inside the badge. Only
 * after that does it call Header.init, which applies layout params using the badge height from
 * getHeaderHeight.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.bet.builder.BetBuilderBadge;

public class HeaderBetBuilder extends Header {

    /**
     * These fields have no initialisers, so the values init assigns during the superclass
     * constructor are kept; adding "= null" would wipe them after construction.
     */
    private BetBuilderBadge mBadgeView;
    private FontIconView mSettingIcon;
    private FontIconView mDeleteAllIcon;
    private FontIconView mExpandCollapseIcon;

    public HeaderBetBuilder(Context context) {
        super(context);
    }

    public HeaderBetBuilder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderBetBuilder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeaderBetBuilder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bet_builder_badge_color));

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so the layout gets params generated by this header,
        // then added explicitly.
        mBadgeView = (BetBuilderBadge) inflater.inflate(R.layout.bet_builder_badge, this, false);
        addView(mBadgeView);

        View container = mBadgeView.findViewById(R.id.bet_builder_content_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Swapping CENTER_IN_PARENT for CENTER_VERTICAL keeps the content vertically centred but
        // lets it sit at the horizontal start.
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        container.setLayoutParams(params);

        View arrow = mBadgeView.findViewById(R.id.bet_builder_expand_arrow);
        arrow.setVisibility(View.GONE);

        // Attached straight into the badge; the lookups below search this header's whole
        // hierarchy, which includes the badge.
        inflater.inflate(R.layout.bet_builder_header_icons, mBadgeView, true);
        mSettingIcon = findViewById(R.id.bet_builder_settings);
        mDeleteAllIcon = findViewById(R.id.bet_builder_delete_all);
        mExpandCollapseIcon = findViewById(R.id.bet_builder_collapse_arrow);

        super.init(context);
    }

    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.bet_builder_badge_height);
    }

    public BetBuilderBadge getBadgeView() {
        return mBadgeView;
    }
}
