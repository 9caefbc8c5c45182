/*
 * Binds one user-menu entry. The label comes from passing the component's displaying-name enum
 * through ResourceIdHolder, and a tap hands the component to the Listener. A chevron appears when
 * the component has children. The divider flag is stored by setDividerVisible and only takes
 * effect at the next bind.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.core.user_menu.menu.IUserMenuComponent;

public class RecyclerItemUserMenu implements RecyclerItem<RecyclerItemUserMenu.Holder> {

    public interface Listener {
        void onItemClicked(IUserMenuComponent item);
    }

    static class Holder extends TypedViewHolder {

        final TextView textView;
        final View nextIconView;
        final View divider;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            textView = (TextView) itemView.findViewById(R.id.menu_title_view);
            nextIconView = itemView.findViewById(R.id.next_icon_view);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    private final Listener mListener;
    private final IUserMenuComponent mItem;
    private boolean isDividerVisible = true;

    public RecyclerItemUserMenu(IUserMenuComponent item, Listener listener) {
        mItem = item;
        mListener = listener;
    }

    public void setDividerVisible(boolean dividerVisible) {
        isDividerVisible = dividerVisible;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recycler) {
        holder.textView.setText(ResourceIdHolder.stringFromEnum(mItem.getDisplayingName(), recycler.getContext()));
        holder.itemView.setOnClickListener(v -> mListener.onItemClicked(mItem));
        // The content description uses the enum's toString rather than the localized label.
        holder.itemView.setContentDescription(mItem.getDisplayingName().toString());
        // Only a null children value hides the chevron; an empty result still shows it.
        holder.nextIconView.setVisibility(mItem.getChildren() == null ? View.GONE : View.VISIBLE);
        // INVISIBLE keeps the divider's space, so entries stay the same height whichever way the
        // flag is set.
        holder.divider.setVisibility(isDividerVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.USER_MENU;
    }

    @Override
    public String getId() {
        // The id comes from the displaying name, so two entries with the same name share an id.
        return mItem.getDisplayingName().toString();
    }
}
