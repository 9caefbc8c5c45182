/*
 * Shows a notification-options dialog with a cancel button and an allow button, and passes each
 * click to its presenter. The presenter answers by calling accept or decline, and both simply
 * close the dialog, so the presenter decides what either choice means. A back press is also handed
 * to the presenter instead of closing the dialog here.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.dialog.INotificationOptionDialogView;
import velnedex.corp.sportsbook.core.dialog.NotificationOptionDialogPresenter;
import velnedex.corp.sportsbook.core.navigation.PageType;

public class NotificationsOptionsDialog
        extends DialogAppAction<NotificationOptionDialogPresenter, INotificationOptionDialogView>
        implements INotificationOptionDialogView {

    @Override
    public PageType getType() {
        return PageType.NOTIFICATION_OPTIONS;
    }

    @Override
    protected NotificationOptionDialogPresenter createPresenter(IClientContext context) {
        return new NotificationOptionDialogPresenter(context);
    }

    /**
     * Stores the id under the "dialog_id" key, so a caller can pass the result as this dialog's
     * arguments.
     */
    public static Bundle makeArgs(int dialogId) {
        Bundle arguments = new Bundle();
        arguments.putInt("dialog_id", dialogId);
        return arguments;
    }

    @Override
    public boolean onActivityBackPressed() {
        return super.onActivityBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_notification_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        // The button fields come from the base class, and this fragment is the listener for both,
        // so every click arrives in onViewClick.
        mNegativeButton = (Button) view.findViewById(R.id.notification_options_dialog_button_cancel);
        mNegativeButton.setOnClickListener(this);
        mPositiveButton = (Button) view.findViewById(R.id.notification_options_dialog_button_allow);
        mPositiveButton.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        // Clicks are routed by view id, and any id other than these two is ignored.
        if (view.getId() == R.id.notification_options_dialog_button_cancel) {
            mPresenter.onNegativeButtonClick();
        } else if (view.getId() == R.id.notification_options_dialog_button_allow) {
            mPresenter.onPositiveButtonClick();
        }
    }

    @Override
    public void accept() {
        exit();
    }

    @Override
    public void decline() {
        exit();
    }

    @Override
    void handleBackPressed() {
        // Back does not close the dialog directly; the presenter must call accept or decline, or
        // close it another way.
        mPresenter.onCloseCLicked();
    }

    @Override
    protected INotificationOptionDialogView getIView() {
        return this;
    }
}
