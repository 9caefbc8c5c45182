/*
 * Footer fragment that shows either a loading spinner or a balance line, with BalancePresenter as
 * its presenter and the fragment itself as the view. Both views are looked up in onViewCreated, so
 * updateBalance and showSpinner rely on that having run. Its page type is NONE.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.footer.BalancePresenter;
import velnedex.corp.sportsbook.core.footer.IFooterBalanceView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public class FooterBalanceFragment extends AbstractFragment<BalancePresenter<IFooterBalanceView>, IFooterBalanceView> implements IFooterBalanceView {

    /**
     * Both fields stay null until onViewCreated assigns them from the inflated layout.
     */
    private TextView mBalanceAmountTextView;
    private View mLoading;

    @Override
    protected BalancePresenter<IFooterBalanceView> createPresenter(IClientContext _context) {
        return new BalancePresenter<>(_context);
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_balance_footer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBalanceAmountTextView = view.findViewById(R.id.footer_balance_value);
        mLoading = view.findViewById(R.id.footer_loading);
    }

    @Override
    public void updateBalance(String _balance){
        // Prefixes the balance with the localized label; String.concat throws NullPointerException
        // if _balance is null.
        mBalanceAmountTextView.setText(getResources().getString(R.string.balance).concat(_balance));
    }

    @Override
    public void showSpinner(boolean _show) {
        // Exactly one of the two views is visible at a time, and GONE also frees its layout space.
        if (_show) {
            mLoading.setVisibility(View.VISIBLE);
            mBalanceAmountTextView.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mBalanceAmountTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PageType getType() {
        return PageType.NONE;
    }

    @Override
    protected IFooterBalanceView getIView() {
        return this;
    }
}
