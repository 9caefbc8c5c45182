/*
 * Builds a screen that stacks a header, a subclass-supplied content view and a footer in one
 * FrameLayout, with the content inset by the header and footer heights. Header and footer are made
 * first through overridable factory methods, so their heights are known when the content margins
 * are set. The root hugs the bottom of its parent and swallows touches. References to the header
 * and footer stay available through final getters.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.ui.view.Footer;
import velnedex.corp.sportsbook.client.ui.view.Header;
import velnedex.corp.sportsbook.core.IPresenter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import javax.annotation.Nonnull;

/**
 * Abstract fragment with header and footer
 */
public abstract class AbstractFragmentWithHeader<P extends IPresenter<V>, V extends ISportsbookNavigationPage> extends SportsbookAbstractFragment<P, V> {
    private Header mHeaderLayout;
    private Footer mFooterLayout;

    protected ViewGroup mContentLayout;

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Child views are added in order header, content, footer, so the footer draws on top and
        // the content draws over the header where they overlap.
        FrameLayout rootLayout = new FrameLayout(activity);

        mHeaderLayout = createHeader(activity);
        mFooterLayout = createFooter(activity);

        // The content must be a ViewGroup, because it is cast to one here.
        mContentLayout = (ViewGroup)onCreateContentView(inflater, rootLayout, savedInstanceState);

        // Content without layout params gets MATCH_PARENT FrameLayout params; other params must
        // extend MarginLayoutParams, or this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mContentLayout.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContentLayout.setLayoutParams(params);
        }
        // Margins are added to the existing ones, so a content margin of 4 with a 56 px header
        // ends with a top margin of 60.
        params.topMargin += mHeaderLayout.getHeaderHeight();
        params.bottomMargin += mFooterLayout.getFooterHeight();

        rootLayout.addView(mHeaderLayout);
        rootLayout.addView(mContentLayout);
        rootLayout.addView(mFooterLayout);
        rootLayout.setLayoutParams(createRootLayoutParams());

        // A clickable root consumes touches that reach it, so they do not fall through to views
        // underneath.
        rootLayout.setClickable(true);

        return rootLayout;
    }

    /**
     * Override to supply a custom header; its getHeaderHeight() sets the content's top inset.
     */
    protected Header createHeader(FragmentActivity activity) {
        return new Header(activity);
    }

    protected Footer createFooter(FragmentActivity activity) {
        return new Footer(activity);
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, @Nonnull ViewGroup container, Bundle savedInstanceState);

    FrameLayout.LayoutParams createRootLayoutParams() {
        // Full width, height wrapped to its contents and aligned to the bottom of the parent.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    public final Header getHeaderLayout() {
        return mHeaderLayout;
    }

    public final Footer getFooterLayout() {
        return mFooterLayout;
    }
}
