/*
 * Shared base for the list adapters that show ElementMapper items. It holds the displayed list and
 * an unfiltered snapshot, and builds two kinds of row: a Show row with an icon, a title and a Show
 * button, and a typed check row with an icon, a title, a type label and a tinted check box. Each
 * row builder stores the new views in protected fields, so a subclass's getView fills those fields
 * right after building a row. filter narrows the displayed list by swapping its contents in place
 * on the main thread and then notifying observers.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PromotionBaseAdapter extends BaseAdapter {

    /**
     * Each row builder overwrites these fields with the views of the row it just built. They
     * therefore point at the most recently built or bound row and are only meaningful right after
     * that call.
     */
    protected CheckBox    checkBox;
    protected TextView    typeView;
    protected Button      showButton;
    protected TextView    titleView;
    protected ImageView   iconView;
    /**
     * getCount, getItem and getItemId read this list. It is the same object as filteredItems, so
     * they reflect the current filter.
     */
    protected List<? extends ElementMapper> items;
    /**
     * A snapshot taken in the constructor. filter always starts from it, so items added to the
     * caller's list later never reappear after a filter call.
     */
    protected List<ElementMapper> allItems;
    /**
     * Because this is the caller's own list, filter's clear and addAll change that list as well.
     */
    protected List<ElementMapper> filteredItems;
    protected Context     context;

    /**
     * Null unless a subclass assigns it; PromotionListAdapter does so in its constructor.
     */
    protected HashMap<Long, Boolean> checkedStates;

    public PromotionBaseAdapter(Context context, List<? extends ElementMapper> items) {
        this.context = context;
        this.items = items;
        // the filtered list is the same list the adapter displays
        filteredItems = (List<ElementMapper>) items;
        allItems = new ArrayList<>(filteredItems);
    }

    /**
     * The Show button is neither clickable nor focusable, and the wrapper blocks descendant focus,
     * so touches reach the list row. The title and button text sizes both come from
     * BubbleColors.defaultMaxLength.
     */
    protected RelativeLayout createShowRow() {
        int basePadding = ViewUtils2.dpToPx(context, 5);
        RelativeLayout wrapper = new RelativeLayout(context);
        wrapper.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wrapper.setPadding(7, basePadding, 7, basePadding);

        LinearLayout pageLayout = new LinearLayout(context);
        pageLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout imageLayout = new LinearLayout(context);
        LinearLayout.LayoutParams iName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = ViewUtils2.dpToPx(context, 15);
        imageLayout.setPadding(padding, padding, padding, padding);
        iName.gravity = Gravity.START;
        // Only this second assignment takes effect, so the icon block is centered.
        iName.gravity = Gravity.CENTER;
        imageLayout.setLayoutParams(iName);

        iconView = new ImageView(context);
        iconView.setId(R.id.abbi_walk_power_mode_image_view);
        imageLayout.addView(iconView);

        LinearLayout textLayout = new LinearLayout(context);
        ViewGroup.LayoutParams tName = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(basePadding, 0, basePadding, 0);
        textLayout.setLayoutParams(tName);

        titleView = new TextView(context);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        titleView.setClickable(false);
        titleView.setId(abbi.io.abbisdk.R.id.abbi_walk_power_mode_promotion_title_row_list);
        titleView.setText("promotion title");
        try {
            ViewCompat.setLayoutDirection(titleView, ViewCompat.LAYOUT_DIRECTION_LTR);
        } catch (Throwable t) {
            Logger2.error(t.getMessage());
        }
        titleView.setTextColor(Color.parseColor(BubbleColors.darkTextColor));
        titleView.setTextSize(BubbleColors.defaultMaxLength);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams tvPromotionTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(tvPromotionTitle);

        textLayout.addView(titleView);

        pageLayout.addView(imageLayout);
        pageLayout.addView(textLayout);
        pageLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams tNameLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                wrapper.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                wrapper.setTextDirection(View.TEXT_DIRECTION_LTR);
            } catch (Throwable t) {
                Logger2.error(t.getMessage());
            }
            // The text block sits left of the Show button only on API 17 and above, where this
            // rule is added.
            tNameLp.addRule(RelativeLayout.LEFT_OF, R.id.abbi_walk_power_mode_show_button_view);
            tNameLp.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
        }

        pageLayout.setLayoutParams(tNameLp);
        // The params object is already attached, so this margin still applies at layout time.
        tNameLp.setMargins(0, 0, basePadding, 0);

        showButton = new Button(context);
        showButton.setBackgroundColor(Color.TRANSPARENT);
        showButton.setGravity(Gravity.CENTER);
        showButton.setTextColor(Color.parseColor(BubbleColors.accentColor));

        showButton.setId(R.id.abbi_walk_power_mode_show_button_view);
        showButton.setPadding(basePadding, basePadding, 2 * basePadding, basePadding);
        RelativeLayout.LayoutParams btSub = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btSub.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        btSub.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        showButton.setLayoutParams(btSub);
        showButton.setFocusable(false);
        showButton.setFocusableInTouchMode(false);
        showButton.setClickable(false);
        showButton.setText("Show");
        showButton.setTextSize(BubbleColors.defaultMaxLength);
        // The button is added before pageLayout. RelativeLayout resolves the LEFT_OF rule by view
        // id, not by the order views are added.
        wrapper.addView(showButton);
        wrapper.addView(pageLayout);
        return wrapper;
    }

    /**
     * The Boolean is unboxed, so a null value throws NullPointerException. Otherwise the visible
     * or invisible icon is loaded into the given view through ImageCache.
     */
    protected void loadStateIcon(ImageView image, Boolean isVisible) {
        if(isVisible){
            ImageCache.getInstance().loadImage(ImagePaths.visibleIcon, image);
        }else{
            ImageCache.getInstance().loadImage(ImagePaths.invisibleIcon, image);
        }
    }

    /**
     * Rebuilds the displayed list in place. An empty query restores every item. Otherwise an item
     * stays when getTitle() contains the query ignoring case, or getId() contains it as typed. For example,
     * "ab" matches getTitle() "Tab 1". The query must not be null.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // The matching runs on the caller's thread, reading only allItems. Only the final swap
        // into the displayed list is moved to the main thread.
        final List<ElementMapper> result = new ArrayList<>();
        if (charText.length() == 0) {
            result.addAll(allItems);
        }
        else{
            for (ElementMapper el : allItems) {
                // A null getTitle() throws NullPointerException here, before any change is made to
                // the displayed list.
                if (el.getTitle().toLowerCase(Locale.getDefault()).contains(charText) || String.valueOf(el.getId()).contains(charText)) {
                    result.add(el);
                }
            }
        }

        // The displayed list is replaced and refreshed together on the main thread. When filter()
        // is called there, this happens before filter() returns; otherwise it is posted.
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                filteredItems.clear();
                filteredItems.addAll(result);
                notifyDataSetChanged();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            apply.run();
        } else {
            new Handler(Looper.getMainLooper()).post(apply);
        }
    }

    /**
     * A 23 dp filled oval. Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and
     * throws IllegalArgumentException otherwise.
     */
    protected GradientDrawable createCircleDrawable(String color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        int px = ViewUtils2.dpToPx(context, 23);
        circle.setSize(px, px);
        circle.setColor(Color.parseColor(color));
        return circle;
    }

    @Override
    public int getCount() {
        // After a filter this count shrinks, because items and filteredItems are the same list.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // getId() must parse as a long or this throws NumberFormatException. A value of "-1" gives id
        // -1.
        return Long.parseLong(items.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns no row; subclasses override this to supply rows.
        return null;
    }


    /**
     * Stores new views in titleView, typeView, iconView and checkBox. The caller then sets their
     * text, icon and checked state for the item.
     */
    protected   RelativeLayout createTypedCheckRow() {

        int basePadding = ViewUtils2.dpToPx(context, 5);
        RelativeLayout wrapper = new RelativeLayout(context);

        // Blocking descendant focus, together with the non-focusable children, lets the list
        // receive item clicks for the whole row.
        wrapper.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wrapper.setPadding(7, basePadding, 7, basePadding);
        LinearLayout pageLayout = new LinearLayout(context);
        pageLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout imageLayout = new LinearLayout(context);
        LinearLayout.LayoutParams iName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = ViewUtils2.dpToPx(context, 15);
        imageLayout.setPadding(padding, padding, padding, padding);
        iName.gravity = Gravity.LEFT;
        iName.gravity = Gravity.CENTER;
        imageLayout.setLayoutParams(iName);

        iconView = new ImageView(context);
        iconView.setId(R.id.abbi_walk_power_mode_image_view);
        imageLayout.addView(iconView);

        LinearLayout textLayout = new LinearLayout(context);
        ViewGroup.LayoutParams tName = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(basePadding, 0, basePadding, 0);
        textLayout.setLayoutParams(tName);

        titleView = new TextView(context);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        titleView.setClickable(false);
        titleView.setId(R.id.abbi_walk_power_mode_promotion_title_row_list);
        titleView.setText("title");
        try {
            ViewCompat.setLayoutDirection(titleView, ViewCompat.LAYOUT_DIRECTION_LTR);
        } catch (Throwable t) {
            Logger2.error(t.getMessage());
        }
        titleView.setTextColor(Color.parseColor(BubbleColors.darkTextColor));
        titleView.setTextSize(20);
        RelativeLayout.LayoutParams tvPromotionTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(tvPromotionTitle);

        textLayout.addView(titleView);

        typeView = new TextView(context);
        typeView.setId(R.id.abbi_walk_power_mode_promotion_type_row_list);
        // The top padding is half of basePadding using integer division; for example, 15 px gives
        // 7 px.
        typeView.setPadding(0, basePadding/2, 0, 0);
        typeView.setText("type");
        typeView.setTextColor(Color.parseColor(BubbleColors.dimTextColor));
        typeView.setTextSize(12);
        RelativeLayout.LayoutParams tvType = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvType.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.abbi_walk_power_mode_promotion_title_row_list);
        typeView.setLayoutParams(tvType);
        textLayout.addView(typeView);
        pageLayout.addView(imageLayout);
        pageLayout.addView(textLayout);
        pageLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams tNameLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                wrapper.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                wrapper.setTextDirection(View.TEXT_DIRECTION_LTR);
            } catch (Throwable t) {
                Logger2.error(t.getMessage());
            }
            tNameLp.addRule(RelativeLayout.LEFT_OF, R.id.abbi_walk_power_mode_check_box_view);
            tNameLp.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
        }
        pageLayout.setLayoutParams(tNameLp);
        tNameLp.setMargins(0, 0, basePadding, 0);
        wrapper.addView(pageLayout);

        checkBox = new CheckBox(context);
        checkBox.setGravity(Gravity.CENTER);

        checkBox.setId(R.id.abbi_walk_power_mode_check_box_view);
        checkBox.setPadding(basePadding, basePadding, 2 * basePadding, basePadding);
        RelativeLayout.LayoutParams btSub = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btSub.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        btSub.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        checkBox.setLayoutParams(btSub);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        // The box only shows state; subclasses set it from their data when they bind a row.
        checkBox.setClickable(false);
        // The first matching entry wins. An unchecked box takes borderColor and a checked box
        // takes blueColor.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_checked }  // checked
        };
        int[] colors = new int[] {
                Color.parseColor(BubbleColors.borderColor),
                Color.parseColor(BubbleColors.blueColor)
        };
        ColorStateList myList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(checkBox, myList);
        wrapper.addView(checkBox);
        return wrapper;
    }

}
