/*
 * Wraps a given web view in a vertical layout with two buttons below it, hides the web view's own
 * back and close buttons, and turns a button press into a terms-accepted or terms-declined event.
 * Each listener added before the press is notified once, after which the parent view is asked to
 * exit.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.web.ITermsAndConditionsView;

import java.util.ArrayList;
import java.util.List;

public class TACInterceptorPage {
    private final ITermsAndConditionsView mParent;
    private final Context mContext;

    /**
     * Notified once per choice, then cleared by dispatchEvent.
     */
    private final List<ITermsAndConditionsView.Listener> mListeners = new ArrayList<>();

    TACInterceptorPage(Context context, ITermsAndConditionsView parent) {
        mContext = context;
        mParent = parent;
    }

    public View onCreateView(final View webView) {
        LinearLayout rootView = new LinearLayout(mContext);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.sb_colour_primary));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A zero height with weight 1 makes the web view take all space left after the buttons.
        lp.height = 0;
        lp.weight = 1f;
        webView.setLayoutParams(lp);
        rootView.addView(webView);

        // Inflating with rootView as parent but not attached gives LinearLayout params, which the
        // cast below needs.
        ViewGroup buttonsRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_tac_buttons, rootView, false);
        lp = (LinearLayout.LayoutParams) buttonsRootView.getLayoutParams();
        // Weight 0 keeps the buttons at their own height.
        lp.weight = 0f;
        buttonsRootView.setLayoutParams(lp);
        rootView.addView(buttonsRootView);

        // tac_button1 declines and tac_button2 accepts.
        buttonsRootView.findViewById(R.id.tac_button1).setOnClickListener(v -> declineTAC());
        buttonsRootView.findViewById(R.id.tac_button2).setOnClickListener(v -> acceptTAC());

        // The page's own back and close buttons are hidden, so the choice goes through the two
        // buttons.
        View rootViewParent = webView.findViewById(R.id.button_back);
        rootViewParent.setVisibility(View.GONE);
        rootViewParent = webView.findViewById(R.id.button_close);
        rootViewParent.setVisibility(View.GONE);

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs once: after the first layout, the container's bottom margin is set to the
                // button bar's height, e.g. 120 for a 120-pixel bar.
                rootView.removeOnLayoutChangeListener(this);

                View webViewContainer = rootView.findViewById(R.id.web_view_container);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webViewContainer.getLayoutParams();
                lp.bottomMargin = rootView.findViewById(R.id.tac_buttons_container).getHeight();
                webViewContainer.setLayoutParams(lp);
            }
        });

        return rootView;
    }

    private void acceptTAC() {
        // Listeners hear the choice before the parent exits.
        dispatchEvent(true);
        mParent.exit();
    }

    public void declineTAC() {
        dispatchEvent(false);
        mParent.exit();
    }

    private void dispatchEvent(boolean tacAccepted) {
        for (ITermsAndConditionsView.Listener listener : mListeners) {
            if (tacAccepted) {
                listener.onTacAccepted();
            } else {
                listener.onTacDeclined();
            }
        }
        // Clearing means a second press notifies no one.
        mListeners.clear();
    }

    public void addListener(ITermsAndConditionsView.Listener listener) {
        mListeners.add(listener);
    }
}
