/*
 * Warning header for failed placements. It shows a title, a back-to-bet-slip button that forwards
 * to the Listener, and one text line per non-empty error message, each with a small error-coloured
 * dot at its start. showErrors empties the container and rebuilds the lines on each bind. All
 * lines share one dot drawable, wrapped in GravityCompoundDrawable, which shifts the dot
 * vertically when drawing.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.core.Strings;

import java.util.Set;

import javax.annotation.Nonnull;

public class SummarySectionHeaderWarningRecyclerItem implements RecyclerItem<SummarySectionHeaderWarningRecyclerItem.Holder> {

    private final String mTitle;
    /**
     * Messages given at construction; null or empty entries are skipped, and lines appear in the
     * iteration order of the set passed in.
     */
    private final Set<String> errors;
    private Listener listener;

    public interface Listener {

        void onBackToBetSlipClicked();
    }

    public SummarySectionHeaderWarningRecyclerItem(String title, Set<String> errors, Listener listener) {
        mTitle = title;
        this.errors = errors;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        holder.mTitleView.setText(mTitle);
        // The click listener is reassigned on each bind, so a recycled holder forwards to this
        // item's listener.
        holder.mBackToBetSlipButton.setOnClickListener(v -> listener.onBackToBetSlipClicked());
        showErrors(holder, errors);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SUMMARY_SECTION_HEADER_FAIL_WARNING_ITEM;
    }

    public void showErrors(SummarySectionHeaderWarningRecyclerItem.Holder holder, @Nonnull  Set<String> errors){
        // Clearing first stops a recycled holder from piling new lines onto those of an earlier
        // bind.
        holder.container.removeAllViews();

        // 4 dp converted to pixels gives the dot's diameter, used for the shape, intrinsic size
        // and bounds alike.
        int dotSize = UiTools.getPixelForDp(holder.container.getContext(), 4);
        int padding = dotSize;
        OvalShape ovalShape = new OvalShape();
        ovalShape.resize(padding, padding);

        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicHeight(padding);
        drawable.setIntrinsicWidth(padding);
        drawable.getPaint().setColor(ContextCompat.getColor(holder.container.getContext(), R.color.app_error_text));
        drawable.setBounds(0, 0, padding, padding);
        drawable.setShape(ovalShape);

        // One wrapper instance is created per showErrors call and shared by every line added in
        // the loop.
        GravityCompoundDrawable gravityCompoundDrawable = new GravityCompoundDrawable(drawable);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // setCompoundDrawables draws with whatever bounds the drawable already has, so the bounds
        // must be set before it is attached below.
        gravityCompoundDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        // A 5 dp gap between the dot and the message text.
        int padding2 =  UiTools.getPixelForDp(holder.container.getContext(), 5);
        // Counts only the lines actually added: for messages "", "A", "B" in that order, A gets
        // suffix 0 and B gets suffix 1.
        int i=0;
        for(String message: errors){
            if(Strings.isNullOrEmpty(message)) {
                continue;
            }
            TextView lineView = getLineView(holder.container.getContext(), message);
            // Post-increment, so the first added line ends in 0.
            lineView.setContentDescription("fail_betting_message_view_"+i++);
            lineView.setCompoundDrawables(gravityCompoundDrawable, null, null, null);
            lineView.setCompoundDrawablePadding(padding2);
            holder.container.addView(lineView);
        }
    }

    /**
     * Builds one wrap-content line with weight 3, top-left gravity, bet-slip text colour and the
     * 14 text-size dimension.
     */
    private TextView getLineView(Context context, @Nonnull String text) {
        BaseTextView textView = new BaseTextView(context);
        textView.setGravity(Gravity.TOP | Gravity.LEFT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3f);
        textView.setLayoutParams(params);
        textView.setTextColor(ContextCompat.getColor(context, R.color.betslip_text_color));
        // getDimension already returns pixels, so the PX unit keeps the size from being scaled a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));
        textView.setText(text);
        return textView;
    }

    @Override
    public String getId() {
        return String.valueOf(getClass().getName());
    }

    public static class Holder extends TypedViewHolder {

        final ViewGroup container;
        final TextView mTitleView;
        final TextView mBackToBetSlipButton;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            container = (ViewGroup) itemView.findViewById(R.id.betslip_failed_betplacement_errors);
            mTitleView = (TextView) itemView.findViewById(R.id.fail_betting_title);
            mBackToBetSlipButton = (TextView) itemView.findViewById(R.id.betslip_button);
        }
    }

    /**
     * Reports the wrapped drawable's intrinsic size and draws it shifted vertically instead of at
     * the position the TextView gives it.
     */
    private class GravityCompoundDrawable extends ShapeDrawable {

        private final Drawable mDrawable;

        private GravityCompoundDrawable(Drawable mDrawable) {
            this.mDrawable = mDrawable;
        }

        @Override
        public int getIntrinsicWidth() {
            return mDrawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mDrawable.getIntrinsicHeight();
        }

        @Override
        public void draw(@Nonnull Canvas canvas) {
            int canvasHeight = canvas.getHeight();
            // With a canvas height of 100 and a dot height of 8, center = 50 - 24 = 26, and the
            // translate below moves the dot 26 px up.
            int center = (canvasHeight / 2) - mDrawable.getIntrinsicHeight() * 3;
            // save and restore keep the translation from affecting later drawing on the same
            // canvas.
            canvas.save();
            canvas.translate(0, -center);
            mDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
