/*
 * A horse-racing runner row that can be expanded into a details panel. The panel shows a
 * bold-labelled spotlight description and can show a horizontally scrolling table of previous-form
 * columns. The expanded flag lives on the item and is pushed into the holder at each bind. The
 * collapse button only reports a toggle, with the item id, through a weakly held DetailsListener,
 * and the flag changes only when setDetailsExpanded is called. Table columns follow the
 * DetailsSectionType order; each column has a header cell followed by one cell per row map, and
 * holders build those cells on demand and reuse them.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.CustomTypefaceSpan;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerItemHorseRacingSelectionWithDescription extends RecyclerItemHorseRacingSelection<RecyclerItemHorseRacingSelectionWithDescription.Holder> {

    /**
     * Built once per item by generateSectionsData: a list of two maps, each holding a value for
     * every section type.
     */
    private List<Map<DetailsSectionType, String>> mDetailsData = generateSectionsData();
    private final WeakReference<DetailsListener> mDetailsListener;
    private boolean mDetailsExpanded;

    public RecyclerItemHorseRacingSelectionWithDescription(Event event, Market market, Selection selection, Participant participant, boolean expanded,
                                                           RecyclerItemHorseRacingSelection.Listener listener, DetailsListener detailsListener) {
        super(event, market, selection, participant, listener);
        mDetailsListener = new WeakReference<>(detailsListener);
        mDetailsExpanded = expanded;
    }

    /**
     * Only stores the flag; the panel opens or closes on the next onBindViewHolder.
     */
    public void setDetailsExpanded(boolean expanded) {
        mDetailsExpanded = expanded;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_SELECTION_WITH_DESCRIPTION_ITEM;
    }

    @Override
    public void onBindViewHolder(Holder holder, int listPosition, RecyclerView parent) {
        // Order matters here: bindDetails makes the collapse button visible unconditionally, so
        // setupCollapseButton must run after it to be able to hide it again.
        super.onBindViewHolder(holder, listPosition, parent);
        holder.bindDetails(mPeriodId, mDetailsExpanded, mParticipant, mDetailsData, mDetailsListener);
        setupCollapseButton(holder);
    }

    protected void setupCollapseButton(Holder holder) {
        // The button is hidden only when horse data exists and its spotlight is empty. A null
        // participant or null horse data leaves it visible and clickable.
        if (mParticipant != null && mParticipant.getHorseData() != null && Strings.isNullOrEmpty(mParticipant.getHorseData().getSpotlight())) {
            holder.collapseButton.setVisibility(View.GONE);
            holder.collapseButtonTouchArea.setOnClickListener(null);
        } else {
            holder.collapseButton.setVisibility(View.VISIBLE);
            holder.collapseButtonTouchArea.setOnClickListener(v -> {
                DetailsListener listener = mDetailsListener.get();
                if (listener != null) {
                    // Reports the selection id through getId; the listener decides whether to call
                    // setDetailsExpanded and rebind.
                    listener.onDetailsItemToggled(getId());
                }
            });
        }
    }

    /**
     * Declaration order is column order, because tryCreateScrollableSectionsContainer adds one
     * column per constant in values() order and bindExpandedScrollableSections finds each column
     * by ordinal(). Each res is the string resource used as that column's header text.
     */
    private enum DetailsSectionType { //Header labels

        DATE(R.string.horse_racing_information_previous_form_section_date),
        COURSE(R.string.horse_racing_information_previous_form_section_racetrack_name),
        DIST(R.string.horse_racing_information_previous_form_section_distance),
        POS(R.string.horse_racing_information_previous_form_section_position),
        VIDEO(R.string.horse_racing_information_previous_form_section_video),
        G(R.string.horse_racing_information_previous_form_section_going),
        SP(R.string.horse_racing_information_previous_form_section_starting_price),
        JOCKEY(R.string.horse_racing_information_previous_form_section_jockey),
        TRAINER(R.string.horse_racing_information_previous_form_section_trainer),
        WGT_CARRIED(R.string.horse_racing_information_previous_form_section_weight_carried);

        int res;

        DetailsSectionType(int res) {
            this.res = res;
        }
    }

    /**
     * Holder that adds the details panel, the triangle marker and the scrollable form table to the
     * runner views.
     */
    public static class Holder extends RecyclerItemHorseRacingSelection.Holder {
        View detailsContainer;
        View commonInfoContainer;
        TextView description;
        TextView age;
        TextView wgt;
        TextView or;
        TextView eq;
        TextView lastRun;
        TextView distanceWinner;
        TextView pedigree;
        View detailsSectionHorizontalScroll;
        View detailsTriangle;
        LinearLayout scrolledDataContainer;

        public Holder(View containerView) {
            super(containerView, RecyclerItemType.HORSE_RACING_SELECTION_WITH_DESCRIPTION_ITEM);
            detailsContainer = containerView.findViewById(R.id.details_container);
            commonInfoContainer = detailsContainer.findViewById(R.id.common_info_container);
            description = detailsContainer.findViewById(R.id.description);
            // The four common-info fields are looked up inside commonInfoContainer, so they must
            // be children of that container in the layout.
            age = commonInfoContainer.findViewById(R.id.age);
            wgt = commonInfoContainer.findViewById(R.id.wgt);
            or = commonInfoContainer.findViewById(R.id.or);
            eq = commonInfoContainer.findViewById(R.id.eq);
            lastRun = detailsContainer.findViewById(R.id.last_run);
            distanceWinner = detailsContainer.findViewById(R.id.distance_winner);
            pedigree = detailsContainer.findViewById(R.id.pedigree);
            detailsSectionHorizontalScroll = detailsContainer.findViewById(R.id.details_scroll_view);
            scrolledDataContainer = detailsSectionHorizontalScroll.findViewById(R.id.details_scroll_container);
            detailsTriangle = containerView.findViewById(R.id.details_triangle);
            // This must run after super(), because it adjusts jerseyIcon and horseNumber1, which
            // the parent constructor assigns.
            updateNumberIconPosition(containerView);
        }

        /**
         * Clears the bottom constraints of both number badges and the silk icon so they are held
         * only from the top, then gives them fixed top margins (padding_10 for the icon, padding_4
         * for the first badge).
         */
        protected void updateNumberIconPosition(View containerView) {
            ConstraintLayout constraintLayout = containerView.findViewById(R.id.list_item_horse_racing_market_result);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.clear(R.id.horse_racing_result_horse_number1, ConstraintSet.BOTTOM);
            constraintSet.clear(R.id.horse_racing_result_horse_number2, ConstraintSet.BOTTOM);
            constraintSet.clear(R.id.horse_racing_jersey_icon, ConstraintSet.BOTTOM);
            constraintSet.applyTo(constraintLayout);
            ((ViewGroup.MarginLayoutParams) jerseyIcon.getLayoutParams()).topMargin = containerView.getResources().getDimensionPixelSize(R.dimen.padding_10);
            ((ViewGroup.MarginLayoutParams) horseNumber1.getLayoutParams()).topMargin = containerView.getResources().getDimensionPixelSize(R.dimen.padding_4);
        }

        private void bindDetails(String periodId, boolean expanded, Participant participant, List<Map<DetailsSectionType, String>> detailsData,
                                 WeakReference<DetailsListener> detailsListener) {
            // The panel and its triangle marker always share one visibility.
            int visibility = expanded ? View.VISIBLE : View.GONE;
            detailsContainer.setVisibility(visibility);
            detailsTriangle.setVisibility(visibility);
            bindCollapseButton(expanded, periodId);
            // Missing participant or horse data becomes an empty spotlight, which hides the
            // description.
            String spotlight = participant != null && participant.getHorseData() != null ? participant.getHorseData().getSpotlight() : "";
            if (expanded) {
                bindExpandedDetails(periodId, spotlight);
            } else {
                // Collapsing resets the table's horizontal scroll, so reopening shows the first
                // column.
                detailsSectionHorizontalScroll.scrollTo(0, 0);
            }
        }

        public void bindCollapseButton(boolean expanded, String periodId) {
            collapseButtonTouchArea.setVisibility(View.VISIBLE);
            collapseButton.setVisibility(View.VISIBLE);
            // The button shows one arrow glyph when expanded and another when collapsed.
            collapseButton.setText(expanded ? R.string.gs_icon_arrow04 : R.string.gs_icon_arrow01);
        }

        /**
         * Only the description can appear; the common-info fields, last run, distance winner and
         * pedigree are hidden on every expanded bind.
         */
        public void bindExpandedDetails(String periodId, String spotlight) {
            if (!Strings.isNullOrEmpty(spotlight)) {
                Context context = itemView.getContext();
                description.setText(getDescription(context, spotlight));
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }
            age.setVisibility(View.GONE);
            wgt.setVisibility(View.GONE);
            or.setVisibility(View.GONE);
            eq.setVisibility(View.GONE);

            lastRun.setVisibility(View.GONE);

            distanceWinner.setVisibility(View.GONE);

            pedigree.setVisibility(View.GONE);
        }

        private void bindExpandedScrollableSections(List<Map<DetailsSectionType, String>> detailsData, WeakReference<DetailsListener> detailsListener) {
            // An empty list hides the whole table, and no cells are created or updated.
            if (detailsData.isEmpty()) {
                detailsSectionHorizontalScroll.setVisibility(View.GONE);
                return;
            }
            detailsSectionHorizontalScroll.setVisibility(View.VISIBLE);
            // A single click listener is shared by every video cell in this bind.
            View.OnClickListener videoClickListener = v -> {
                DetailsListener listener = detailsListener.get();
                if (listener != null) {
                    listener.onDetailsVideoItemClicked();
                }
            };
            tryCreateScrollableSectionsContainer();
            for (DetailsSectionType sectionType : DetailsSectionType.values()) {
                LinearLayout sectionLayout = (LinearLayout) scrolledDataContainer.getChildAt(sectionType.ordinal());
                for (int i = 0; i < detailsData.size(); i++) {
                    // Child 0 of each column is the header, so row i sits at child i + 1. Worked
                    // example with two maps and a column holding only its header: for i=0 the
                    // count 1 <= 1 creates a cell, and for i=1 the count 2 <= 2 creates another.
                    // Cells beyond the list size from earlier binds are left untouched.
                    TextView itemView = sectionLayout.getChildCount() <= i + 1 ? null : (TextView) sectionLayout.getChildAt(i + 1);
                    if (itemView == null) {
                        itemView = createItem(sectionLayout, sectionType);
                    }
                    Map<DetailsSectionType, String> sectionData = detailsData.get(i);
                    String sectionContent = sectionData.get(sectionType);
                    // A missing value shows "-" and removes any click listener the reused cell
                    // had.
                    if (sectionContent == null) {
                        itemView.setText("-");
                        itemView.setOnClickListener(null);
                    } else {
                        switch (sectionType) {
                            case VIDEO:
                                // The video column shows an icon glyph instead of the stored text,
                                // and the whole cell opens the video through the shared listener.
                                itemView.setText(R.string.gs_icon_live_tv);
                                itemView.setOnClickListener(videoClickListener);
                                break;
                            default:
                                itemView.setText(sectionContent);
                        }
                    }
                }
            }
        }

        /**
         * Builds the columns and their header cells only while the container is empty, so later
         * binds reuse them. Every column except the first gets a 1dp left margin as a separator.
         */
        void tryCreateScrollableSectionsContainer() {
            if (scrolledDataContainer.getChildCount() == 0) {
                int margin = UiTools.getPixelForDp(itemView.getContext(), 1);
                for (DetailsSectionType sectionType : DetailsSectionType.values()) {
                    LinearLayout container = createSectionColumn(itemView.getContext());
                    if (sectionType.ordinal() != 0) {
                        ((LinearLayout.LayoutParams) container.getLayoutParams()).leftMargin = margin;
                    }
                    // The header is created with a null section type, so even the VIDEO column
                    // header is a plain BaseTextView showing its label.
                    createItem(container, null).setText(sectionType.res);
                    scrolledDataContainer.addView(container);
                }
            }
        }

        private static LinearLayout createSectionColumn(Context context) {
            LinearLayout sectionLayout = new LinearLayout(context);
            sectionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            sectionLayout.setOrientation(LinearLayout.VERTICAL);
            return sectionLayout;
        }

    }

    /**
     * Appends one themed cell to the end of the column, so the order of calls decides row order.
     * VIDEO cells use a FontIconView at 20dip. Every cell has the fixed height from the dimen
     * resource and a 1dp top margin.
     */
    private static TextView createItem(LinearLayout parent, DetailsSectionType sectionType) {
        TextView view;
        ContextThemeWrapper context = new ContextThemeWrapper(parent.getContext(), R.style.HorseRacingDetailsRecyclerItemText);
        if (DetailsSectionType.VIDEO == sectionType) {
            view = new FontIconView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
        } else {
            view = new BaseTextView(context);
        }
        int textViewHeight = (int) parent.getContext().getResources().getDimension(R.dimen.horse_racing_sev_selection_description_recycler_item_height);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textViewHeight);
        ((LinearLayout.LayoutParams) params).topMargin = UiTools.getPixelForDp(parent.getContext(), 1);
        parent.addView(view, params);
        return view;
    }

    /**
     * Returns two identical maps, which gives every column two data rows.
     */
    private static List<Map<DetailsSectionType, String>> generateSectionsData() {
        List<Map<DetailsSectionType, String>> list = new ArrayList<>();
        list.add(generateSectionData());
        list.add(generateSectionData());
        return list;
    }

    /**
     * Fills a value for every section type, so no cell falls back to "-", and the VIDEO value
     * being non-null makes that cell show the icon.
     */
    private static Map<DetailsSectionType, String> generateSectionData() {
        Map<DetailsSectionType, String> map = new HashMap<>();
        map.put(DetailsSectionType.DATE, "30 Sept 2017");
        map.put(DetailsSectionType.COURSE, "Great Yarmouth");
        map.put(DetailsSectionType.DIST, "6f");
        map.put(DetailsSectionType.POS, "6/15");
        map.put(DetailsSectionType.VIDEO, "Video icon");
        map.put(DetailsSectionType.G, "Hy");
        map.put(DetailsSectionType.SP, "100/30F");
        map.put(DetailsSectionType.JOCKEY, "Sam Rider");
        map.put(DetailsSectionType.TRAINER, "Sam Rider");
        map.put(DetailsSectionType.WGT_CARRIED, "30kg");
        return map;
    }

    /**
     * Prefixes the spotlight text with the localized overview label and a colon; only that label
     * and colon are bold.
     */
    public static SpannableStringBuilder getDescription(Context context, String description) {
        return makeSpannableString(context, context.getString(R.string.horse_racing_information_details_info_section_pr_overivew) + ":", description);
    }

    private static SpannableStringBuilder makeSpannableString(Context context, String boldPart, String regularPart) {
        // A space separates the two parts. The span runs from 0 to boldPart.length(), so the space
        // and regularPart keep the view's normal typeface.
        SpannableStringBuilder result = new SpannableStringBuilder(boldPart + " " + regularPart);
        int start = 0;
        int end = start + boldPart.length();
        Typeface boldTypeface = Brand.getFontStyle().getBoldFont(context);
        result.setSpan(new CustomTypefaceSpan("", boldTypeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public interface DetailsListener {
        void onDetailsItemToggled(String itemId);

        void onDetailsVideoItemClicked();
    }

}
