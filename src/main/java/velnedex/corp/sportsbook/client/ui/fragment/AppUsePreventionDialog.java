/*
 * Full-screen modal dialog that blocks use of the app. It shows the brand logo and an icon text,
 * title and message taken from a bundle built by makeArgs. setupDialog fills the views, and
 * updateDialog stores a new bundle and runs setupDialog again if the dialog exists. The back key
 * finishes the hosting activity.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public class AppUsePreventionDialog extends ModalDialogFragment implements UpdatableDialog {

    /**
     * Empty subclasses, so this dialog and the one below are distinct classes that share all their
     * behavior.
     */
    public static class MaintenanceDialog extends AppUsePreventionDialog {}

    public static class DisableAppDialog extends AppUsePreventionDialog {}

    /**
     * These keys must match the getters below. "env_settings_available" is not set here, so the
     * settings button stays hidden unless the caller adds that flag.
     */
    public static Bundle makeArgs(int dialogId, String icon, String title, String message) {
        final Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        args.putString("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        return args;
    }

    @Override
    public PageType getType() {
        return PageType.APP_USE_PREVENTION;
    }

    @Override
    int getLayoutResourceID() {
        return R.layout.app_use_prevention_dialog;
    }

    @Override
    int getStyleId() {
        return R.style.AppUsePreventionDialog;
    }

    @Override
    protected void setupDialog(Dialog dialog) {
        super.setupDialog(dialog);
        ((ImageView) dialog.findViewById(R.id.logo)).setImageResource(Brand.getUiFactory().getAppLogo());
        // The view ids come from methods that classes in this package can override.
        FontIconView iconTv = (FontIconView) dialog.findViewById(getIconViewId());
        TextView titleTv = (TextView) dialog.findViewById(getTitleViewId());
        TextView textTv = (TextView) dialog.findViewById(getTextViewId());

        // The icon is a text string drawn by FontIconView.
        iconTv.setText(getIcon());
        View envSettingsButton = dialog.findViewById(R.id.env_settings_btn);
        // Both branches set visibility and the listener because setupDialog runs again on every
        // update. Without this, a button shown for an earlier bundle would stay visible and
        // clickable.
        if (getActualArguments().getBoolean("env_settings_available", false)) {
            envSettingsButton.setVisibility(View.VISIBLE);
            envSettingsButton.setOnClickListener(v -> getNavigation().openTestSettings());
        } else {
            envSettingsButton.setVisibility(View.GONE);
            envSettingsButton.setOnClickListener(null);
        }
        titleTv.setText(getTitle());
        textTv.setText(getMessage());
    }

    @Override
    protected void setupWindowDialog(Window window) {
        super.setupWindowDialog(window);
        window.setGravity(Gravity.CENTER);
    }

    private String getIcon() {
        return getActualArguments().getString("icon");
    }

    private String getTitle() {
        return getActualArguments().getString("title");
    }

    private String getMessage() {
        return getActualArguments().getString("message");
    }

    int getIconViewId() {
        return R.id.app_use_prevention_dialog_icon;
    }

    int getTitleViewId() {
        return R.id.app_use_prevention_dialog_title;
    }

    int getTextViewId() {
        return R.id.app_use_prevention_dialog_text;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() may return null. When a dialog exists, its window fills the screen and has a
        // transparent background.
        final Window dialogWindow = getDialog() == null ? null : getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void updateDialog(@Nonnull Bundle args) {
        mUpdatedArguments = args;
        final Dialog dialog = getDialog();
        // If no dialog exists yet, only the bundle is stored and the views are not touched.
        if (dialog != null) {
            setupDialog(dialog);
        }
    }

    @Override
    protected void onBackKeyUp() {
        // Back closes the whole activity instead of just dismissing the dialog.
        getActivity().finish();
    }
}
