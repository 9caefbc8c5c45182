/*
 * A base dialog fragment that shows a full-screen action dialog with a logo, an icon, two text
 * lines, two buttons and a close control, and forwards button presses to an AppActionPresenter.
 * onCreateDialog builds a dialog without a title whose back key dismisses the fragment, and
 * onStart stretches its window over the screen with a transparent background. onCreateView
 * inflates one fixed layout, and onViewCreated then calls initView to bind the views, so
 * subclasses can fill the texts only after that point. onViewClick maps each control's id to the
 * presenter's close, negative or positive callback.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.core.AppActionPresenter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import javax.annotation.Nonnull;

public abstract class DialogAppAction<P extends AppActionPresenter<V>, V extends ISportsbookNavigationPage> extends SportsbookAbstractFragment<P, V> {

    protected ImageView mLogo;
    protected TextView mIcon;
    protected TextView mTitle;
    protected TextView mBoldTitle;
    protected Button mNegativeButton;
    protected Button mPositiveButton;
    protected View mCloseButton;

    @Nonnull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // An anonymous Dialog subclass, so the back key runs handleBackPressed instead of the
        // dialog's default cancel.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                DialogAppAction.this.handleBackPressed();
            }
        };
        // Android requires window features to be requested before any content is set, which is why
        // this happens while the dialog is being built, before the fragment view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        // getDialog is null when the fragment is not shown as a dialog, and then the window is
        // left as it is.
        if (dialog != null) {
            // MATCH_PARENT in both directions makes the window cover the screen, and the
            // transparent background lets the layout draw its own frame instead of the theme's
            // dialog box.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_app_error, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Subclasses that override this must call it first, because every view field is assigned here
     * and stays null until then.
     */
    protected void initView(View view) {
        mLogo = (ImageView) view.findViewById(R.id.logo);
        mLogo.setImageResource(Brand.getUiFactory().getAppLogo());
        mIcon = (TextView) view.findViewById(R.id.dialog_app_error_icon);
        mTitle = (TextView) view.findViewById(R.id.dialog_app_error_text);
        mBoldTitle = (TextView) view.findViewById(R.id.dialog_app_error_bold_text);
        mNegativeButton = (Button) view.findViewById(R.id.dialog_app_error_btn_1);
        mPositiveButton = (Button) view.findViewById(R.id.dialog_app_error_btn_2);
        mCloseButton = view.findViewById(R.id.dialog_app_error_close);
        mNegativeButton.setOnClickListener(this);
        mPositiveButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
    }

    /**
     * Ids other than these three are ignored; btn_1 is treated as the negative action and btn_2 as
     * the positive one.
     */
    @Override public void onViewClick(View v) {
        if (v.getId() == R.id.dialog_app_error_close) {
            mPresenter.onCloseCLicked();
        } else if (v.getId() == R.id.dialog_app_error_btn_1) {
            mPresenter.onNegativeButtonClick();
        } else if (v.getId() == R.id.dialog_app_error_btn_2) {
            mPresenter.onPositiveButtonClick();
        }
    }

    /**
     * dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss throws when
     * back is pressed after the activity has saved its state.
     */
    void handleBackPressed() {
        dismissAllowingStateLoss();
    }

    /**
     * GONE also frees the logo's space in the layout; calling this before initView fails, because
     * mLogo is still null.
     */
    protected void setLogoVisibility(boolean isVisible) {
        mLogo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
