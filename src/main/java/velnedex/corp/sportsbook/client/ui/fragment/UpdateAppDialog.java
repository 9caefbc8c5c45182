/*
 * Dialog asking the user to update the app, built from the arguments that makeArgs creates: an id,
 * a store link and a required flag. isRequired reads that flag from getActualArguments. When the
 * flag is set, the dialog hides its dismiss buttons and ignores back presses. updateDialog takes
 * in a new bundle and redraws the text and button visibility. Choosing to update opens the link
 * and then kills the process; postponing stores the current time in local storage and closes the
 * dialog.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.dialog.IUpdateDialogView;
import velnedex.corp.sportsbook.core.dialog.UpdateDialogPresenter;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public class UpdateAppDialog extends DialogAppAction<UpdateDialogPresenter, IUpdateDialogView> implements IUpdateDialogView, UpdatableDialog
{
    /**
     * The "link" and "is_required" keys are read back by openPlayMarket and isRequired. required
     * is auto-unboxed here, so passing a null Boolean throws NullPointerException.
     */
    public static Bundle makeArgs(int id, String link, Boolean required)
    {
        Bundle args = new Bundle();
        args.putInt("dialog_id", id);
        args.putString("link", link);
        args.putBoolean("is_required", required);
        return args;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = new Dialog(getActivity(), getTheme())
        {
            @Override
            public void onBackPressed()
            {
                // Back dismisses the dialog only for an optional update, and then it counts as
                // remind-me-later; for a required update the press does nothing.
                if (!isRequired()) remindMeLater();
            }
        };

        /** Dialog without a title bar */
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_app_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mPositiveButton.setBackgroundResource(R.drawable.base_button1_rounded);
        mPositiveButton.setTextColor(getResources().getColor(R.color.text_colour_cta));
        updateViewContent();
    }

    private void updateViewContent()
    {
        mBoldTitle.setText(getText(R.string.update_new_version_available));
        mTitle.setText(getText(R.string.update_text));
        mPositiveButton.setText(getText(R.string.update_update_now));
        mNegativeButton.setText(getText(R.string.update_remind_me_later));
        // For a required update both the remind-later and close buttons are hidden, so update-now
        // is the only choice left.
        mNegativeButton.setVisibility(isRequired() ? View.GONE : View.VISIBLE);
        mCloseButton.setVisibility(isRequired() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateDialog(@Nonnull Bundle bundle)
    {
        // The new bundle is stored first, so the redraw that follows uses its values.
        mUpdatedArguments = bundle;
        updateViewContent();
    }

    @Override
    public void openPlayMarket() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The target comes from the "link" argument. The intent uses FLAG_ACTIVITY_NEW_TASK, and
        // if no activity can handle it the error is swallowed.
        intent.setData(Uri.parse(getArgument("link")));
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // IGNORING
        }
        // The process is killed in both cases, whether or not the store opened.
        forceExitFromApp();
    }

    private void forceExitFromApp() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {}
}

    @Override
    public void remindMeLater() {
        // Records the dismissal time in epoch milliseconds before closing the dialog.
        ClientContext.getInstance().getLocalStorage().writeLastUpdateDialogDisplayed(System.currentTimeMillis());
        exit();
    }

    private Boolean isRequired() {
        Bundle arguments = getActualArguments();
        // Missing arguments count as an optional update.
        return arguments != null ? arguments.getBoolean("is_required") : false;
    }

    @Override
    public PageType getType() {
        return PageType.UPDATE_APP;
    }

    @Override
    protected IUpdateDialogView getIView()
    {
        return this;
    }

    @Override
    protected UpdateDialogPresenter createPresenter(IClientContext context)
    {
        return new UpdateDialogPresenter(context);
    }

    @Override
    public boolean onActivityBackPressed() {
        return super.onActivityBackPressed();
    }
}
