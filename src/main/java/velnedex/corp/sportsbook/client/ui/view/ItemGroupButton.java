/*
 * A radio-button-style tab for one item group. init makes a borderless, centred button whose
 * background switches between checked, unchecked and disabled drawables, each pushed down by half
 * the badge height. setItemGroup stores the group, sets the width to the wider of the name's bold
 * and regular widths so the name fits in either typeface, and sets text and tag. For the YOURBET
 * type the text stays empty, and onDraw paints an icon glyph, then the name, then the badge
 * drawable, whose bounds onMeasure keeps equal to the measured size.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.bean.ItemGroup;
import velnedex.corp.sportsbook.core.bean.MarketGroup;

public class ItemGroupButton extends AppCompatRadioButton {

    /**
     * Icon text size in dp; getMarketNameTextWidth also reserves this many pixels of extra width
     * for the icon.
     */
    private static final int BET_BUILDER_ICON_TEXT_SIZE = 18;

    private ItemGroup<?> mItemGroup;
    private Paint mBetBuilderIconPaint;
    private Rect mDrawingTextRect;
    private BadgeDrawable mDrawableNew;
    /**
     * Half the badge height in pixels, rounded; used as the background's top inset and as the
     * lowest allowed top padding.
     */
    private int mDefaultTopInset;

    public ItemGroupButton(Context context) {
        super(context);
        init();
    }

    public ItemGroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemGroupButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBetBuilderIconPaint = new Paint();
        mBetBuilderIconPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.font_icons_reg));
        mBetBuilderIconPaint.setTextSize(UiTools.getPixelForDp(getContext(), BET_BUILDER_ICON_TEXT_SIZE));
        mDrawingTextRect = new Rect();

        mDrawableNew = new BadgeDrawable(getContext());
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);

        StateListDrawable stateDrawable = new StateListDrawable();

        stateDrawable.setExitFadeDuration(200);
        stateDrawable.setEnterFadeDuration(200);

        // Rounded half of the badge height, e.g. a 15 px badge gives Math.round(7.5) = 8 px.
        mDefaultTopInset = Math.round(getResources().getDimensionPixelSize(R.dimen.single_event_market_groups_badge_new_height) / 2f);

        stateDrawable.addState(new int[] { android.R.attr.state_checked }, new InsetDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dark_filter_selected), 0, mDefaultTopInset, 0, 0));
        stateDrawable.addState(new int[] { -android.R.attr.state_checked }, new InsetDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dark_filter_not_selected), 0, mDefaultTopInset, 0, 0));
        stateDrawable.addState(new int[] { -android.R.attr.state_enabled }, new InsetDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dark_filter_disabled), 0, mDefaultTopInset, 0, 0));
        // The empty state set matches any state, so this fallback must stay last, since
        // StateListDrawable uses the first entry that matches; checked comes first, so a checked
        // disabled button shows the selected drawable.
        stateDrawable.addState(new int[] {}, new InsetDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dark_filter_not_selected), 0, mDefaultTopInset, 0, 0));

        setBackground(stateDrawable);
        setTextColor(ContextCompat.getColorStateList(getContext(), R.color.radio_text_color));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.f);
    }

    public void setItemGroup(ItemGroup<?> itemGroup) {
        mItemGroup = itemGroup;
        // Measuring calls setTypeface on this view, so the regular font from the second call is
        // the one left set.
        int textWidthBold = getMarketNameTextWidth(itemGroup, Brand.getFontStyle().getBoldFont(getContext()));
        int textWidthRegular = getMarketNameTextWidth(itemGroup, Brand.getFontStyle().getRegularFont(getContext()));
        int textWidth = Math.max(textWidthBold, textWidthRegular);
        setWidth(textWidth);
        // YOURBET groups get no text because onDraw paints their icon and name by hand.
        setText(itemGroup.getType() == MarketGroup.Type.YOURBET ? "" : getMarketGroupName(itemGroup));
        setTag(itemGroup);
    }

    private int getMarketNameTextWidth(ItemGroup<?> itemGroup, Typeface typeface) {
        setTypeface(typeface);
        int textWidth = (int) Math.floor(getPaint().measureText(getMarketGroupName(itemGroup)) + getPaddingRight()
                + getPaddingLeft());
        // YOURBET adds the icon size plus two left paddings, the same gap onDraw leaves before the
        // name. E.g. text 100 with 10 px padding on each side gives 120, and an 18 px icon adds 18
        // + 20 for 158.
        return itemGroup.getType() == MarketGroup.Type.YOURBET ? textWidth + (UiTools.getPixelForDp(getContext(), BET_BUILDER_ICON_TEXT_SIZE) + getPaddingLeft() * 2) : textWidth;
    }

    private String getMarketGroupName(ItemGroup<?> itemGroup) {
        // A group whose id is the string "-10" is labelled with the market_group_pinned resource
        // instead of its own name.
        if ("-10".equals(itemGroup.getId())) {
            return getContext().getString(R.string.market_group_pinned);
        }
        return itemGroup.getName();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItemGroup != null && mItemGroup.getType() == MarketGroup.Type.YOURBET) {
            String betBuilderIcon = getResources().getString(R.string.gs_icon_bet_builder);
            // The icon takes the current text colour, so it follows the checked and unchecked
            // colours.
            mBetBuilderIconPaint.setColor(getPaint().getColor());
            mBetBuilderIconPaint.getTextBounds(betBuilderIcon, 0, betBuilderIcon.length(), mDrawingTextRect);
            int iconLabelWidth = mDrawingTextRect.width();
            canvas.drawText(betBuilderIcon, getPaddingLeft(), getTextYPosition(), mBetBuilderIconPaint);
            // Measuring the name into the shared rect makes getTextYPosition use the name's height
            // for the second drawText; the name here comes from getName, not getMarketGroupName.
            getPaint().getTextBounds(mItemGroup.getName(), 0, mItemGroup.getName().length(), mDrawingTextRect);
            canvas.drawText(mItemGroup.getName(), iconLabelWidth + getPaddingLeft() * 2, getTextYPosition(), getPaint());

            // This is the top padding beyond the default inset, and it is 0 when the padding is at
            // most the inset.
            float topInset = getPaddingTop() > mDefaultTopInset ? getPaddingTop() - mDefaultTopInset : 0;

            mDrawableNew.draw(canvas, topInset);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Top padding is raised to at least mDefaultTopInset, so content starts below the inset
        // background.
        super.setPadding(left, top < mDefaultTopInset ? mDefaultTopInset : top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The badge bounds track the measured size on every measure pass.
        mDrawableNew.setBounds(0,
                0,
                getMeasuredWidth(),
                getMeasuredHeight());
    }

    private int getTextYPosition() {
        // This gives the baseline as height minus half the space left after the text height and
        // top padding. E.g. height 40, text 10, padding 8: 40 - 22/2 = 29.
        return getHeight() - (getHeight() - mDrawingTextRect.height() - getPaddingTop()) / 2;
    }
}
