/*
 * Modal dialog pinned to the top of the window, full width and as tall as its content. It shows a
 * title and message taken from the "title" and "message" arguments and closes on a touch outside.
 * The close button's clicks go to this fragment as listener.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.navigation.PageType;

public class SimpleMessageDialog extends ModalDialogFragment {

    @Override
    public PageType getType() {
        return PageType.SIMPLE_MESSAGE;
    }

    @Override
    int getLayoutResourceID() {
        return R.layout.simple_message;
    }

    @Override
    int getStyleId() {
        return R.style.SimpleMessageDialog;
    }

    @Override
    protected void setupDialog(Dialog dialog) {
        super.setupDialog(dialog);

        // Set after the base setup: the width matches the parent and the height wraps the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        // The fragment itself is the listener, so clicks on the close button reach its click
        // handling.
        dialog.findViewById(R.id.button_close).setOnClickListener(this);

        // The view ids come from package-private methods, so a subclass with a different layout
        // can point at its own TextViews.
        TextView title = dialog.findViewById(getTitleViewId());
        TextView message = dialog.findViewById(getMessageViewId());
        title.setText(getTitle());
        message.setText(getMessage());
    }

    @Override
    protected void setupWindowDialog(Window window) {
        super.setupWindowDialog(window);
        // Gravity TOP places the window at the top of the screen instead of the default centre.
        window.setGravity(Gravity.TOP);
    }

    private String getTitle() {
        return getArgument("title");
    }

    private String getMessage() {
        return getArgument("message");
    }

    int getTitleViewId() {
        return R.id.dialog_title;
    }

    int getMessageViewId() {
        return R.id.dialog_message;
    }
}
