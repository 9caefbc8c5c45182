/*
 * Serves as the base for simple pop-ups that have a title, a description, left and right buttons
 * and a close control, all inflated from one shared layout. Every click and the system back press
 * go to the PopUpPresenter along with this view. The presenter then fills in the texts and the
 * close-button visibility through the update methods. The dialog window is transparent and does
 * not dim what is behind it, and it leaves with an alpha animation.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.dialog.ICommonPopUpView;
import velnedex.corp.sportsbook.core.dialog.PopUpPresenter;

import javax.annotation.Nonnull;

public abstract class PopUpFragment<P extends PopUpPresenter<V>,V extends ICommonPopUpView> extends SportsbookAbstractFragment<P,V> implements ICommonPopUpView{

    public static final String TITLE = "TITLE";
    public static final String DESCRIPTION = "DESCRIPTION";

    protected View mCloseButton;
    protected View mContainer;
    protected TextView mDescription;
    protected Button   mLeftButton;
    protected Button   mRightButton;
    protected TextView mTitle;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog overrides back so that it reaches the presenter through
        // onBackPressed instead of closing the dialog by default.
        Dialog dialog = new Dialog(getActivity(), R.style.BlackNoActionBar) {
            @Override
            public void onBackPressed() {
                PopUpFragment.this.onBackPressed();
            }
        };
        // Turning off the dim and clearing the window background means only the inflated layout is
        // drawn over the screen behind it.
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    protected void onBackPressed(){
        // Subclasses can override this to handle back differently. By default back is treated like
        // a close request.
        mPresenter.onCloseClick(getIView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        return inflater.inflate(R.layout.pop_up_dialog,container,false);
    }

    @Override
    public void onViewCreated(@Nonnull View view,Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        // These views are only looked up here, so the update methods need onViewCreated to have
        // run first.
        mContainer = view.findViewById(R.id.pop_up_container);
        mCloseButton = view.findViewById(R.id.pop_up_close);
        mLeftButton = (Button) view.findViewById(R.id.button_left);
        mRightButton = (Button) view.findViewById(R.id.button_right);
        mDescription = (TextView) view.findViewById(R.id.description);
        mTitle = (TextView) view.findViewById(R.id.title);
        mCloseButton.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view){
        // Views are compared by reference. The left and right buttons return early, the close view
        // goes to the presenter, and any other view falls through to the base class.
        if(view == mLeftButton){
            mPresenter.onLeftButtonClicked(getIView());
            return;
        }
        if(view == mRightButton){
            mPresenter.onRightButtonClicked(getIView());
            return;
        }
        if(view == mCloseButton){
            mPresenter.onCloseButtonClicked(getIView());
        }else{
            super.onViewClick(view);
        }
    }

    @Override
    public void updateTitle(String title){
        mTitle.setText(title);
    }

    @Override
    public void updateDescription(String description){
        mDescription.setText(description);
    }

    @Override
    public void updateButtonsTitle(String rightTitle,String leftTitle){
        mRightButton.setText(rightTitle);
        mLeftButton.setText(leftTitle);
    }

    @Override
    Animator getInternalExitAnimator(){
        return getAlphaAnimation();
    }

    @Override
    public void setCloseButtonVisible(final boolean isVisible){
        // GONE rather than INVISIBLE also removes the space the close button takes up in the
        // layout.
        mCloseButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
