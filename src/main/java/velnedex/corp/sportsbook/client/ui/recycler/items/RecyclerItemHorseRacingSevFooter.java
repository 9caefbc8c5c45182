/*
 * Footer row for the horse-racing list that writes three fixed English texts into three text views
 * on every bind. Its id is the class name, so every footer instance shares one id.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;

public class RecyclerItemHorseRacingSevFooter implements RecyclerItem<RecyclerItemHorseRacingSevFooter.Holder> {

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_SEV_LIST_FOOTER_ITEM;
    }

    @Override
    public String getId() {
        // The class name serves as the id, so two footers in one list would have equal ids.
        return getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        // The texts are literal English strings, not resources, and are rewritten on every bind.
        holder.textBlock1.setText("Rule 4 deductions");
        holder.textBlock2.setText("WIN");
        holder.textBlock3.setText("Please note the early price bets struck prior to 08:16:48 will be subject to a 20p Rule 4 deductions. Bets placed between 08:16:49 and 08:52:59 will be subject to a 10p Rule 4 deduction.");
    }

    /**
     * Holder that looks up the three footer text views once when it is created.
     */
    static class Holder extends TypedViewHolder {
        final TextView textBlock1;
        final TextView textBlock2;
        final TextView textBlock3;

        public Holder(View containerView, RecyclerItemType itemType) {
            super(containerView, itemType);

            textBlock1 = containerView.findViewById(R.id.hr_sev_footer_text_block1);
            textBlock2 = containerView.findViewById(R.id.hr_sev_footer_text_block2);
            textBlock3 = containerView.findViewById(R.id.hr_sev_footer_text_block3);

        }
    }

}
