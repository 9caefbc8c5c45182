/*
 * Base recycler fragment that adds a row of radio-button filters beside its tabs. It finds or
 * creates a RadioGroup and builds one button per filter, tagged with the filter object itself.
 * When the user checks a button, that filter is sent to the presenter through onFilterSelect.
 * Checked states set from code are changed with the listener removed and then put back. The
 * listener is also set in onResume and cleared in onPause.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.StringRes;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.view.BaseRadioButton;
import velnedex.corp.sportsbook.client.ui.view.animation.AnimatedRadioGroup;
import velnedex.corp.sportsbook.core.FiltersPresenter;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IFiltersView;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

public abstract class FiltersFragment<P extends FiltersPresenter<V, T, F>, V extends IFiltersView<T, F>, T extends HeaderTab, F extends HeaderFilter> extends RecyclerFragment<P, V, T> implements IFiltersView<T, F>, RadioGroup.OnCheckedChangeListener {
    /**
     * Package-private so subclasses in this package can reach it. It is either taken from the
     * layout or created in onViewCreated.
     */
    RadioGroup mFiltersLayout;

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        mFiltersLayout = view.findViewById(R.id.fragment_main_filters);
        // When the layout has no filter group, one is created with the same id and added to
        // mTabsContainer at the filter height.
        if (mFiltersLayout == null) {
            mFiltersLayout = createFilterLayout();
            mFiltersLayout.setId(R.id.fragment_main_filters);

            int height = getResources().getDimensionPixelSize(R.dimen.radio_group_filter_height);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

            mTabsContainer.addView(mFiltersLayout, lp);
        }
        mFiltersLayout.setAlpha(1.0f);
    }

    protected RadioGroup createFilterLayout() {
        return new AnimatedRadioGroup(new ContextThemeWrapper(getActivity(), R.style.RadioGroupFilter), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFiltersLayout.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFiltersLayout.setOnCheckedChangeListener(null);
    }

    @Override
    public void createFilters(List<F> filters, F selectedFilter) {
        // The buttons are reused only if the count matches and each child's tag is the same
        // instance as the filter at that index. For example, [A, B] against [A, C] rebuilds all of
        // them.
        boolean equal = mFiltersLayout.getChildCount() == filters.size();
        if (equal) {
            for (int i = 0; i < mFiltersLayout.getChildCount(); i++) {
                if (mFiltersLayout.getChildAt(i).getTag() != filters.get(i)) {
                    equal = false;
                    break;
                }
            }
        }

        if (!equal) {
            mFiltersLayout.removeAllViews();
            for (F filter : filters) {
                // The selected filter is matched by reference.
                addFilter(filter, filter == selectedFilter);
            }
        } else {
            // Filters unchanged - update checked state only
            mFiltersLayout.setOnCheckedChangeListener(null);
            for (int i = 0; i < mFiltersLayout.getChildCount(); i++) {
                RadioButton rb = (RadioButton) mFiltersLayout.getChildAt(i);
                rb.setChecked(rb.getTag() == selectedFilter);
            }
            mFiltersLayout.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Every filter defaults to the sports label; subclasses can supply per-filter names.
     */
    @StringRes int getFilterNameRes(F filter) {
        return R.string.product_sports;
    }

    private void addFilter(F filter, boolean selected) {
        BaseRadioButton radioButton = createRadioFilter();
        radioButton.setText(getFilterNameRes(filter));
        radioButton.setTag(filter);
        mFiltersLayout.addView(radioButton);
        // The listener is removed around setChecked so building a button doesn't fire
        // onFilterSelect. The selected button gets the bold font and the rest the regular one.
        mFiltersLayout.setOnCheckedChangeListener(null);
        radioButton.setChecked(selected);
        radioButton.setTypeface(selected ? Brand.getFontStyle().getBoldFont(getContext()) : Brand.getFontStyle().getRegularFont(getContext()));
        mFiltersLayout.setOnCheckedChangeListener(this);
        // Adding any filter makes the group visible.
        mFiltersLayout.setVisibility(View.VISIBLE);
    }

    protected BaseRadioButton createRadioFilter() {
        return (BaseRadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.view_rounded_animated_radio_filter, mFiltersLayout, false);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Finds the child whose view id equals the checked id and stops at the first match; a
        // child with no tag is ignored.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (radioGroup.getChildAt(i).getId() == id) {
                F selectedTab = (F) radioGroup.getChildAt(i).getTag();
                if (selectedTab != null) {
                    onFilterSelect(getIView(), selectedTab);
                }
                break;
            }
        }
    }

    protected void onFilterSelect(V v, F filter) {
        mPresenter.onFilterClick(v, filter);
    }

    @Override
    public void setFiltersVisibility(boolean visibility) {
        mFiltersLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAvailableFilters(Collection<F> filters) {
        for (int i = 0; i < mFiltersLayout.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) mFiltersLayout.getChildAt(i);
            // Enables only the buttons whose tag the collection contains. contains uses equals,
            // unlike the reference checks elsewhere.
            radioButton.setEnabled(filters.contains(radioButton.getTag()));
        }
    }

    /**
     * Returns the tag of the first checked button, or null when none is checked.
     */
    F getCheckedFilter() {
        for (int i = 0; i < mFiltersLayout.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) mFiltersLayout.getChildAt(i);
            if (radioButton.isChecked()) {
                return (F) radioButton.getTag();
            }
        }
        return null;
    }

    @Override
    public void checkFilter(F filter) {
        // With the listener removed, checking from code doesn't call onFilterSelect. If no tag
        // matches, nothing is checked.
        mFiltersLayout.setOnCheckedChangeListener(null);
        for (int i = 0; i < mFiltersLayout.getChildCount(); i++) {
            RadioButton rb = (RadioButton) mFiltersLayout.getChildAt(i);
            if (rb.getTag() == filter) {
                rb.setChecked(true);
                break;
            }
        }
        mFiltersLayout.setOnCheckedChangeListener(this);
    }
}
