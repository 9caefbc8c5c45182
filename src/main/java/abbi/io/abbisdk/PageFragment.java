package abbi.io.abbisdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the elements pager: a list built by the page from the elements stored for the app.
 * The "state" argument tells the page kind (6 elements, 7 screens).
 */
public abstract class PageFragment extends Fragment {

    protected abstract ListAdapter createAdapter(List<ModelPromotionEntry> entries);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        List<ModelPromotionEntry> entries = PromotionStore.getInstance().getTips();
        list.setAdapter(createAdapter(entries != null ? entries : new ArrayList<ModelPromotionEntry>()));
        return list;
    }
}
