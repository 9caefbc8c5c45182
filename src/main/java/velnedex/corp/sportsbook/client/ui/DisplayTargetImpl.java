package velnedex.corp.sportsbook.client.ui;

import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.fragment.AppUsePreventionDialog;
import velnedex.corp.sportsbook.client.ui.fragment.NotificationsOptionsDialog;
import velnedex.corp.sportsbook.client.ui.fragment.UpdatableDialog;
import velnedex.corp.sportsbook.client.ui.fragment.UpdateAppDialog;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.dialog.DisplayTarget;
import velnedex.corp.sportsbook.core.dialog.PendingDialog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shows the pending dialogs of the PendingDialogManager as dialog fragments: each dialog type
 * maps to its fragment class, and the dialog's id travels in the fragment's "dialog_id"
 * argument, by which the manager recognises it when the page attaches and detaches.
 */
public class DisplayTargetImpl implements DisplayTarget {

    private static final String DIALOG_ID_ARG = "dialog_id";

    @Nonnull
    private final AppCompatActivity mActivity;
    @Nonnull
    private final SportsbookNavigation mNavigation;

    public DisplayTargetImpl(@Nonnull AppCompatActivity activity, @Nonnull SportsbookNavigation navigation) {
        mActivity = activity;
        mNavigation = navigation;
    }

    @Override
    public boolean showDialog(PendingDialog dialog) {
        final Class<? extends DialogFragment> dialogClass = getDialogClass(dialog);
        if (dialogClass == null) {
            return false;
        }
        return mNavigation.openDialog(dialogClass, makeArgs(dialog)) != null;
    }

    @Override
    public void updateDialog(PendingDialog dialog) {
        final Fragment fragment = findDialogFragment(dialog);
        if (fragment instanceof UpdatableDialog) {
            ((UpdatableDialog) fragment).updateDialog(makeArgs(dialog));
        }
    }

    @Override
    public boolean hideDialog(PendingDialog dialog) {
        final Fragment fragment = findDialogFragment(dialog);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
            return true;
        }
        return false;
    }

    @Nullable
    static Class<? extends DialogFragment> getDialogClass(@Nonnull PendingDialog dialog) {
        switch (dialog.getType()) {
            case MAINTENANCE:
                return AppUsePreventionDialog.MaintenanceDialog.class;
            case DISABLE_APP:
                return AppUsePreventionDialog.DisableAppDialog.class;
            case UPDATE_APP:
                return UpdateAppDialog.class;
            case NOTIFICATION_OPTIONS:
                return NotificationsOptionsDialog.class;
            default:
                return null;
        }
    }

    @Nonnull
    private Bundle makeArgs(@Nonnull PendingDialog dialog) {
        final Resources res = mActivity.getResources();
        final Bundle args;
        switch (dialog.getType()) {
            case MAINTENANCE:
                // The config's maintenance message, or the default one when it has none.
                args = AppUsePreventionDialog.makeArgs(dialog.getId(),
                        res.getString(R.string.gs_icon_settings),
                        res.getString(R.string.app_maintenance_title),
                        Strings.isNullOrEmpty(dialog.getText()) ? res.getString(R.string.app_maintenance_text) : dialog.getText());
                args.putBoolean(Constants.SETTINGS_AVAILABLE, !isProdVersion());
                return args;
            case DISABLE_APP:
                args = AppUsePreventionDialog.makeArgs(dialog.getId(),
                        res.getString(R.string.gs_icon_lock),
                        res.getString(R.string.app_disabled_title),
                        res.getString(R.string.app_disabled_text));
                args.putBoolean(Constants.SETTINGS_AVAILABLE, !isProdVersion());
                return args;
            case UPDATE_APP:
                // The text is the store link; the value tells a mandatory update.
                return UpdateAppDialog.makeArgs(dialog.getId(), dialog.getText(), Boolean.TRUE.equals(dialog.getValue()));
            case NOTIFICATION_OPTIONS:
            default:
                return NotificationsOptionsDialog.makeArgs(dialog.getId());
        }
    }

    /**
     * @return the fragment that shows this very dialog, or null when it is not shown
     */
    @Nullable
    private Fragment findDialogFragment(@Nonnull PendingDialog dialog) {
        final Class<? extends DialogFragment> dialogClass = getDialogClass(dialog);
        if (dialogClass == null) {
            return null;
        }
        final Fragment fragment = mNavigation.getFragmentationHandler().findFragment(dialogClass.getName());
        if (fragment == null || fragment.getArguments() == null
                || fragment.getArguments().getInt(DIALOG_ID_ARG, -1) != dialog.getId()) {
            return null;
        }
        return fragment;
    }

    private boolean isProdVersion() {
        final Application application = mActivity.getApplication();
        return !(application instanceof App) || ((App) application).isProdVersion();
    }
}
