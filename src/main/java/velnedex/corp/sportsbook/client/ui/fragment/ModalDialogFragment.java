/*
 * Builds a modal dialog for a fragment whose presenter is a plain MessagePresenter. onCreateDialog
 * creates the inner dialog with the subclass's style, sets the subclass's layout as its content,
 * then calls setupDialog, which makes the fragment the dialog's key listener. A back-key release
 * reaches onKey, which calls onBackKeyUp and by default exit, dismissing the dialog. The inner
 * dialog's onBackPressed only logs, so closing on back depends on onKey. When the dialog window is
 * attached, setupWindowDialog can adjust the window.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.MessagePresenter;
import velnedex.corp.sportsbook.core.navigation.NavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.impl.LoggerFactory;

public abstract class ModalDialogFragment extends AbstractFragment<MessagePresenter, NavigationPage> implements DialogInterface.OnKeyListener {
    @Override
    protected MessagePresenter createPresenter(IClientContext context) {
        return new MessagePresenter(context);
    }

    /**
     * A method what is called after the dialog's content view is set
     */
    protected void setupDialog(Dialog dialog) {
        // Overrides should call super; otherwise onKey is never installed and back-key releases no
        // longer reach onBackKeyUp.
        dialog.setOnKeyListener(this);
    }

    /**
     * Final, so subclasses shape the dialog through getStyleId, getLayoutResourceID, setupDialog
     * and setupWindowDialog instead of replacing its creation.
     */
    @Nonnull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new ModalMessage(getActivity(), getStyleId());
        dialog.setContentView(getLayoutResourceID());
        // The content is set before this call, so overrides of setupDialog can already find views
        // of the layout.
        setupDialog(dialog);
        return dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release of back acts and the press is ignored, so one tap calls onBackKeyUp
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackKeyUp();
        }

        // Returns false even for back, so the dialog's own key handling still runs and reaches the
        // inner onBackPressed, which only logs.
        return false;
    }

    /**
     * A method what is called when modal dialog hit back key release
     */
    protected void onBackKeyUp() {
        exit();
    }

    @Override
    public boolean exit() {
        // Dismisses rather than cancels, and returns true to report that the exit was handled.
        dismiss();
        return true;
    }

    @Override
    protected NavigationPage getIView() {
        return this;
    }

    @Override
    public PageType getType() {
        return null;
    }

    /**
     * Method is called on onAttachedToWindow event
     *
     * Override this method if you want to modify the dialog window
     */
    protected void setupWindowDialog(Window window) {
    }

    /**
     * Override this method and return your custom style.
     *
     * @return style id R.style.*
     */
    abstract int getStyleId();

    /**
     * Override this method and return your custom layout
     *
     * @return layout id R.layout.*
     */
    abstract int getLayoutResourceID();

    /**
     * Inner custom dialog class
     */
    private class ModalMessage extends Dialog {
        private Logger mLogger;

        private void init(Context context) {
            // Casts the global SLF4J factory to the org.slf4j.impl LoggerFactory and names the
            // logger after the dialog's runtime simple class name.
            mLogger = ((LoggerFactory) org.slf4j.LoggerFactory.getILoggerFactory())
                    .getLogger(ModalMessage.this.getClass().getSimpleName());
        }

        ModalMessage(Context context) {
            super(context);
            init(context);
        }

        ModalMessage(Context context, int themeResId) {
            super(context, themeResId);
            init(context);
        }

        ModalMessage(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            mLogger.info("onCreatePanelView");
            return super.onCreatePanelView(featureId);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            Window window = getWindow();
            if (window != null) {
                // Runs only when a window exists, giving subclasses a hook after attachment to
                // change window attributes.
                setupWindowDialog(window);
            }
            mLogger.info("onAttachedToWindow");
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            mLogger.info("onDetachedFromWindow");
        }

        @Override
        public void onBackPressed() {
            // Leaves out the super call, so the Dialog default of cancelling on back does not run
            // here.
            mLogger.info("onBackPressed");
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            super.onActionModeStarted(mode);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            super.onActionModeFinished(mode);
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            super.onPanelClosed(featureId, menu);
        }

        @Override
        public void onContentChanged() {
            super.onContentChanged();
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        @Override
        protected void onStop() {
            super.onStop();
        }

        @Override
        public void create() {
            super.create();
        }
    }
}
