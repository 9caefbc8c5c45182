/*
 * Binds each ElementMapper to a typed check row showing its title, type label, a dot whose color
 * depends on isLive() and a check box. The box state comes from the checkedStates map keyed by
 * getId() parsed as a long. The map is held by reference, so changes the caller makes appear the
 * next time a row is bound.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class PromotionListAdapter extends PromotionBaseAdapter {

    public PromotionListAdapter(Context context, List<ElementMapper> items, HashMap<Long, Boolean> checkedStates) {
        super(context, items);
        this.checkedStates = checkedStates;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is built only when there is none to recycle. Otherwise the shared view fields are
        // pointed at the recycled row's views by id, because they still refer to whichever row was
        // built last.
        if (convertView == null) {
            convertView = createTypedCheckRow();
        } else {
            titleView = (TextView) convertView.findViewById(R.id.abbi_walk_power_mode_promotion_title_row_list);
            typeView = (TextView) convertView.findViewById(R.id.abbi_walk_power_mode_promotion_type_row_list);
            iconView = (ImageView) convertView.findViewById(R.id.abbi_walk_power_mode_image_view);
            checkBox = (CheckBox) convertView.findViewById(R.id.abbi_walk_power_mode_check_box_view);
        }
        ElementMapper item = items.get(position);
        titleView.setText(item.getTitle());
        typeView.setText(item.getTypeLabel());
        // Live items get one fixed color and the others a second; both strings are in a form
        // Color.parseColor accepts.
        if (item.isLive()) {
            iconView.setImageDrawable(createCircleDrawable("#FF00EB97"));
        } else {
            iconView.setImageDrawable(createCircleDrawable("#FFFF6060"));
        }

        // Both branches set the box because recycled rows keep the old state. The box is checked
        // only when the map holds true for getId() parsed as a long. A null value throws.
        if (checkedStates.containsKey(Long.parseLong(item.getId())) && checkedStates.get(Long.parseLong(item.getId()))) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        return convertView;
    }
}
