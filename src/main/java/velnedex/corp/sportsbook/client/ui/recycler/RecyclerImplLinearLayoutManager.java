/*
 * Linear layout manager that, after each completed layout pass, calls one optional listener with
 * the layout state once the base class has finished its own work.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerImplLinearLayoutManager extends LinearLayoutManager
{
    public RecyclerImplLinearLayoutManager(Context context)
    {
        super(context);
    }

    public RecyclerImplLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    public RecyclerImplLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override public void onLayoutCompleted(RecyclerView.State state)
    {
        super.onLayoutCompleted(state);

        // Read into a local so the null check and the call use the same reference.
        OnLayoutCompletedListener listener = this.listener;
        if (listener != null) listener.onLayoutCompleted(state);
    }

    public interface OnLayoutCompletedListener
    {
        void onLayoutCompleted(RecyclerView.State state);
    }

    /**
     * Holds one listener only; setting another replaces it, and null turns the callback off.
     */
    public void setOnLayoutCompletedListener(OnLayoutCompletedListener listener)
    {
        this.listener = listener;
    }

    private OnLayoutCompletedListener listener;
}
