package abbi.io.abbisdk;

import android.widget.ListAdapter;

import java.util.List;

/**
 * The elements page: every stored element with its Show button.
 */
public class ElementsFragment extends PageFragment {

    @Override
    protected ListAdapter createAdapter(List<ModelPromotionEntry> entries) {
        return new ElementListAdapter(getContext(), entries);
    }
}
