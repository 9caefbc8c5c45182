/*
 * Shows a full-screen free-bet warning with yes, no and close buttons and passes the user's answer
 * to BetslipFreeBetWarningPresenter. Yes maps to onYesButtonPressed; no, close and the back key
 * all map to onNoButtonPressed. The dialog window is transparent and undimmed, and from KitKat on
 * the status bar is translucent, so the close button is pushed below it. setListener hands the
 * caller's listener straight to the presenter.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.BetslipFreeBetWarningPresenter;
import velnedex.corp.sportsbook.core.betting.view.IBetslipFreeBetWarningView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public class BetslipFreeBetWarningDialog extends AbstractFragment<BetslipFreeBetWarningPresenter, IBetslipFreeBetWarningView>
		implements IBetslipFreeBetWarningView, View.OnClickListener {

	public BetslipFreeBetWarningDialog() {
		super();
	}

	@Override
	public PageType getType() {
		return PageType.BETSLIP_FREE_BET_WARNING;

	}

	@Override
	protected BetslipFreeBetWarningPresenter createPresenter(IClientContext me) {
		return new BetslipFreeBetWarningPresenter(me);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar) {
			@Override
			public void onBackPressed() {
				// Back is reported to the presenter as a "no" answer rather than just dismissing
				// the dialog.
				mPresenter.onNoButtonPressed(BetslipFreeBetWarningDialog.this);
			}
		};

		// Window styling is skipped if the dialog has no window.
		if (dialog.getWindow() != null) {
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}

		return dialog;
	}

	@Override
	public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_betslip_free_bet_warning, container, false);
		v.findViewById(R.id.button_yes).setOnClickListener(this);
		v.findViewById(R.id.button_no).setOnClickListener(this);


		View closeButton = v.findViewById(R.id.free_bet_button_close);
		closeButton.setOnClickListener(this);

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
		// Top margin becomes the status bar height, left and bottom become 0, and the right margin
		// is kept, so the button is not hidden under the translucent status bar.
		params.setMargins(0, UiTools.getActivityStatusBarHeight(getResources()), params.rightMargin, 0);
		closeButton.setLayoutParams(params);

		return v;
	}

	public void setListener(BetslipFreeBetWarningPresenter.Listener listener) {
		mPresenter.setListener(listener);
	}

	@Override
	public void onViewClick(View v) {
		// Any click other than yes, including the close button, counts as "no".
		if (v.getId() == R.id.button_yes) {
			mPresenter.onYesButtonPressed(this);
		} else {
			mPresenter.onNoButtonPressed(this);
		}
	}

	@Override
	public boolean isLoginRequired() {
		return true;
	}

	@Override
	protected IBetslipFreeBetWarningView getIView() {
		return this;
	}
}
