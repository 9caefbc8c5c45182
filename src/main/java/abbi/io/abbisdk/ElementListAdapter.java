package abbi.io.abbisdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ElementListAdapter extends PromotionBaseAdapter {

    private TextView headerView;

    public ElementListAdapter(Context context, List<ModelPromotionEntry> items) {
        super(context, items);
    }

    /**
     * Builds a fresh row on every call, even when convertView is given. An item whose getId() equals
     * "-1" becomes a header showing getTitle(). Any other item becomes a Show row with a state icon from
     * isLive(). Any exception is logged, and the row built so far, possibly null, is returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        ElementMapper item = null;
        try {
            if (convertView == null) {
              item = items.get(position);
              if(item.getId().equals("-1")){
                  rowView = createHeaderView();
                  headerView = (TextView) rowView.findViewById(R.id.abbi_walk_power_mode_list_header_view);
                  headerView.setText(item.getTitle());
              }else{
                  rowView = createShowRow();
                  titleView = (TextView)rowView.findViewById(R.id.abbi_walk_power_mode_promotion_title_row_list);
                  iconView = (ImageView) rowView.findViewById(R.id.abbi_walk_power_mode_image_view);
                  showButton = (Button) rowView.findViewById(R.id.abbi_walk_power_mode_show_button_view);
                  loadStateIcon(iconView, item.isLive());
                  titleView.setText(item.getTitle());
              }
            }else{
                rowView = convertView;
                item = items.get(position);
                if(item.getId().equals("-1")){
                    rowView = createHeaderView();
                    headerView = (TextView) rowView.findViewById(R.id.abbi_walk_power_mode_list_header_view);
                    headerView.setText(item.getTitle());
                }else{
                    rowView = createShowRow();
                    titleView = (TextView)rowView.findViewById(R.id.abbi_walk_power_mode_promotion_title_row_list);
                    iconView = (ImageView) rowView.findViewById(R.id.abbi_walk_power_mode_image_view);
                    showButton = (Button) rowView.findViewById(R.id.abbi_walk_power_mode_show_button_view);
                    loadStateIcon(iconView, item.isLive());
                    titleView.setText(item.getTitle());
                }
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
        return rowView;
    }

    /**
     * Also stores the new view in headerView. getView replaces the default text with the item's
     * getTitle().
     */
    private TextView createHeaderView(){
        int padding = ViewUtils2.dpToPx(context, 15);
        headerView = new TextView(context);
        headerView.setText("Other screen elements");
        headerView.setTextSize(BubbleColors.defaultMaxLength);
        headerView.setId(R.id.abbi_walk_power_mode_list_header_view);
        headerView.setPadding(padding, padding, padding, padding);
        return headerView;
    }
}
