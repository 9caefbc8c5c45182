/*
 * Builds the rows of an info list from label/value string pairs, creating every row in code rather
 * than from XML. getView chooses a builder by the pair's first string: a fixed header, a grey
 * separator, or a title-over-value row. The logs and sync rows also get a right-aligned button
 * that forwards taps to the ActionListener given at construction. The titleText, valueText and
 * rowRoot fields are overwritten by each builder, so they only ever point at the most recently
 * built row.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public class AppInfoListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is kept by reference, so getCount and getView see any later change the
     * caller makes to it.
     */
    private ArrayList<Pair<String, String>> items;
    /**
     * Shared scratch fields: each buildInfoRow or buildHeaderRow call replaces them, and getView
     * re-reads them from the new row by id before setting text.
     */
    private TextView titleText, valueText;
    private RelativeLayout rowRoot;
    /**
     * May be null; every click handler checks it before calling.
     */
    private ActionListener listener;

    public AppInfoListAdapter(Context context, ArrayList<Pair<String,String>> items, ActionListener action) {
        this.context = context;
        this.items = items;
        listener = action;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * convertView is never reused: each call builds a new row, so each visible position gets a
     * fresh view tree.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Pair<String, String> item = items.get(position);
        View inflatedView;
        // A switch on a String throws NullPointerException if item.first is null, and only exact
        // matches count; e.g. the pair ("User Attributes", x) yields a header whose fixed text is
        // used and whose value x is ignored.
        switch (item.first) {
            case "User Attributes":
                inflatedView = buildHeaderRow();
                break;
            case "separator":
                inflatedView = buildSeparatorRow();
                break;
            default:
                inflatedView = buildInfoRow();
                // Looks up the views by id on the row just built; buildInfoRow assigns these ids.
                titleText = inflatedView.findViewById(R.id.abbi_walk_power_mode_promotion_title_row_list);
                valueText = inflatedView.findViewById(R.id.abbi_walk_power_mode_promotion_type_row_list);
                titleText.setText(item.first);
                valueText.setText(item.second);
                switch (item.first){
                    case "WalkMe Logs":
                        // Adds the button only if the row has no view with this id yet, so a row
                        // never gets two.
                        if(inflatedView.findViewById(R.id.abbi_walk_power_mode_send_logs_button) == null) {
                            Button sendLogsButton = new Button(context);
                            sendLogsButton.setId(R.id.abbi_walk_power_mode_send_logs_button);
                            sendLogsButton.setBackgroundColor(Color.TRANSPARENT);
                            sendLogsButton.setTextColor(Color.parseColor(BubbleColors.ACTION_BUTTON_TEXT_COLOR));
                            sendLogsButton.setText("Send Logs");

                            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Sets the params' layout direction to left-to-right;
                            // LayoutParams.setLayoutDirection exists from API 17, and this check
                            // applies it from API 18 up.
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                lparams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            }
                            lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                            // This local listener hides the field of the same name, which is why
                            // the click handlers below use AppInfoListAdapter.this.listener.
                            View.OnClickListener listener = null;
                            // item.second picks the action: exactly "Start Tracking SDK Logs"
                            // gives a Track Logs button calling trackLogs, and any other value
                            // gives Send Logs calling sendLogs. A null item.second throws here.
                            if(item.second.equals("Start Tracking SDK Logs")){
                                sendLogsButton.setText("Track Logs");
                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(AppInfoListAdapter.this.listener != null)
                                            AppInfoListAdapter.this.listener.trackLogs();
                                    }
                                };
                            } else {
                                sendLogsButton.setText("Send Logs");
                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(AppInfoListAdapter.this.listener != null)
                                            AppInfoListAdapter.this.listener.sendLogs();
                                    }
                                };
                            }

                            sendLogsButton.setOnClickListener(listener);
                            ((RelativeLayout) inflatedView).addView(sendLogsButton, lparams);
                        }
                        break;
                    case "Sync app":
                        if(inflatedView.findViewById(R.id.abbi_walk_power_mode_sync_button) == null) {
                            Button syncButton = new Button(context);
                            syncButton.setId(R.id.abbi_walk_power_mode_sync_button);
                            syncButton.setBackgroundColor(Color.TRANSPARENT);
                            syncButton.setTextColor(Color.parseColor(BubbleColors.ACTION_BUTTON_TEXT_COLOR));
                            syncButton.setText("Sync");

                            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                lparams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            }
                            lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                            syncButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Here listener is the adapter field, since no local variable
                                    // hides it in this branch.
                                    if(listener!=null)
                                        listener.syncApp();
                                }
                            });

                            ((RelativeLayout) inflatedView).addView(syncButton, lparams);
                        }
                        break;
                    default:
                        // Any other title: strips a send-logs or sync button from the row, so only
                        // the logs and sync rows show one.
                        View sendLogsButton = inflatedView.findViewById(R.id.abbi_walk_power_mode_send_logs_button);
                        if(sendLogsButton != null) {
                            ((ViewGroup) sendLogsButton.getParent()).removeView(sendLogsButton);
                        }

                        View syncButton = inflatedView.findViewById(R.id.abbi_walk_power_mode_sync_button);
                        if(syncButton != null) {
                            ((ViewGroup) syncButton.getParent()).removeView(syncButton);
                        }
                        break;
                }


                break;
        }

        return inflatedView;
    }

    private RelativeLayout buildInfoRow() {
        // dpToPx scales by the device density; e.g. at density 2, 5dp is 10px and 8dp is 16px,
        // giving 16px left/right and 10px top/bottom row padding.
        int paddingValue = ViewUtils2.dpToPx(context, 5);
        int edgesPadding = ViewUtils2.dpToPx(context, 8);

       rowRoot = new RelativeLayout(context);
       // Children cannot take focus, so the row as a whole stays the focus and click target in the
       // list.
       rowRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
       rowRoot.setPadding(edgesPadding, paddingValue, edgesPadding, paddingValue);

        LinearLayout titleHolder = new LinearLayout(context);
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleHolder.setOrientation(LinearLayout.VERTICAL);

        titleHolder.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        titleHolder.setLayoutParams(lparams);

        titleText = new TextView(context);
        titleText.setFocusable(false);
        titleText.setFocusableInTouchMode(false);
        titleText.setClickable(false);
        titleText.setId(R.id.abbi_walk_power_mode_promotion_title_row_list);
        titleText.setText("App Info title");
        // A failure while setting the direction is only logged; the row is still built.
        try {
            ViewCompat.setLayoutDirection(titleText, ViewCompat.LAYOUT_DIRECTION_LTR);
        }catch (Throwable t){
            Logger2.error(t.getMessage());
        }

        titleText.setTextColor(Color.parseColor(BubbleColors.INFO_TITLE_TEXT_COLOR));
        float fontSize = 20;
        titleText.setTextSize(fontSize);
        LinearLayout.LayoutParams llparams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        titleText.setLayoutParams(llparams2);
        titleText.setTextAppearance(context, android.R.style.TextAppearance_Widget_TextView);
        titleHolder.addView(titleText);


        valueText = new TextView(context);
        valueText.setId(R.id.abbi_walk_power_mode_promotion_type_row_list);
        // Half of the 5dp padding in pixels, using integer division: 10px becomes 5px, and 11px
        // also becomes 5px.
        valueText.setPadding(0, paddingValue / 2, 0, 0);
        valueText.setText("App Info value");
        valueText.setTextColor(Color.parseColor(BubbleColors.INFO_VALUE_TEXT_COLOR));
        fontSize = 12;
        valueText.setTextSize(fontSize);
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        valueText.setLayoutParams(llparams);
        titleHolder.addView(valueText);



        rowRoot.addView(titleHolder);

        return rowRoot;
    }

    private RelativeLayout buildHeaderRow() {
        // The header label gets 15dp of padding on every side.
        int paddingValue = ViewUtils2.dpToPx(context, 15);
        rowRoot = new RelativeLayout(context);
        rowRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        titleText = new TextView(context);
        titleText.setText("User Attributes");
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(16);
        titleText.setId(R.id.abbi_walk_power_mode_list_header_view);

        titleText.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);


        rowRoot.addView(titleText);

        return rowRoot;
    }

    private RelativeLayout buildSeparatorRow() {
         // The height is 50 raw pixels, not dp, so the bar is physically thinner on denser
         // screens.
         int separatorHeightPx = 50;
         rowRoot = new RelativeLayout(context);
        rowRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        View v = new View(context);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, separatorHeightPx));
        v.setBackgroundColor(Color.parseColor("#f6f6f6"));

        rowRoot.addView(v);
        return rowRoot;
    }

    /**
     * Callbacks for the row buttons: syncApp comes from the sync row, and sendLogs or trackLogs
     * comes from the logs row depending on its value.
     */
    public interface ActionListener {
        void syncApp();

        void sendLogs();

        void trackLogs();
    }
}
