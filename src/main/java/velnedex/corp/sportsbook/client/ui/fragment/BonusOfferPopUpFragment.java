/*
 * Shows a bonus offer pop-up as a transparent, undimmed dialog. Its title, description and offer
 * id come from fragment arguments and are passed to the presenter. The presenter fills the view
 * back through updateTitle and updateDescription. Each button press and the back press is
 * forwarded to the presenter along with this fragment. Links in the description are rerouted so
 * that taps reach the presenter instead of the default link handling.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.dialog.BonusOfferPopUpPresenter;
import velnedex.corp.sportsbook.core.dialog.IBonusOfferPopUpView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public class BonusOfferPopUpFragment extends AbstractFragment<BonusOfferPopUpPresenter, IBonusOfferPopUpView> implements IBonusOfferPopUpView {

    /**
     * Argument keys that createPresenter reads to build the presenter.
     */
    public static final String CUSTOMER_BONUS_OFFER_ID = "CUSTOMER_BONUS_OFFER_ID";
    public static final String TITLE = "TITLE";
    public static final String DESCRIPTION = "DESCRIPTION";

    private View mCloseButton;
    private View mAcceptButton;
    private View mDeclineButton;
    private TextView mDescription;
    private TextView mTitle;

    @Override
    protected BonusOfferPopUpPresenter createPresenter(IClientContext pClientContext) {
        String title = getArgument(TITLE);
        String description = getArgument(DESCRIPTION);
        String customerBonusOfferId = getArgument(CUSTOMER_BONUS_OFFER_ID);
        return new BonusOfferPopUpPresenter(pClientContext, title, description, customerBonusOfferId);
    }

    @Override
    public PageType getType() {
        return PageType.BONUS_OFFER_POP_UP;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back press goes to the presenter's onCloseClick instead of the dialog's default
        // cancel, so the presenter decides how to close.
        Dialog dialog = new Dialog(getActivity(), R.style.BlackNoActionBar) {
            @Override
            public void onBackPressed() {
                mPresenter.onCloseClick(BonusOfferPopUpFragment.this);
            }
        };
        // If the window is null, both tweaks are skipped. Otherwise dimming is turned off and the
        // background made transparent, so only the layout's own content shows.
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_bonus_offer, container, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCloseButton = view.findViewById(R.id.bonus_offer_button_close);
        mAcceptButton = view.findViewById(R.id.bonus_offer_button_accept);
        mDeclineButton = view.findViewById(R.id.bonus_offer_button_decline);
        mDescription = view.findViewById(R.id.bonus_offer_description);
        mTitle = view.findViewById(R.id.bonus_offer_title);
        // All three buttons share this fragment as their listener, and onViewClick tells them
        // apart by identity.
        mCloseButton.setOnClickListener(this);
        mAcceptButton.setOnClickListener(this);
        mDeclineButton.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        if (view == mAcceptButton) {
            mPresenter.onAcceptButtonClicked(this);
        } else if (view == mDeclineButton) {
            mPresenter.onDeclineButtonClicked(this);
        } else if (view == mCloseButton) {
            mPresenter.onCloseButtonClicked(this);
        } else {
            // Any view other than the three buttons falls through to the superclass handling.
            super.onViewClick(view);
        }
    }

    @Override
    public void updateTitle(String title) {
        // The title is parsed as HTML, so its markup renders instead of showing as tags.
        mTitle.setText(Html.fromHtml(title));
    }

    @Override
    public void updateDescription(String description) {
        // A null description leaves the previous text unchanged.
        if (description != null) {
            CharSequence sequence = Html.fromHtml(description);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            // Collects every URLSpan produced from the HTML and replaces each one. For example, an
            // anchor around "terms" at offsets 5 to 10 yields one URLSpan over 5 to 10, which
            // becomes a ClickableSpan over the same range.
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span);
            }
            mDescription.setText(strBuilder);
            // Without LinkMovementMethod the TextView would not deliver taps to the clickable
            // spans.
            mDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Copies the URL span's start, end and flags onto a new ClickableSpan so that range and span
     * behaviour stay the same. It then removes the original, so a tap only calls the presenter's
     * openDescriptionUrl with that span's URL.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                mPresenter.openDescriptionUrl(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    @Override
    protected IBonusOfferPopUpView getIView() {
        return this;
    }
}
