package velnedex.corp.sportsbook.client.brand;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.drawable.TopEventsBackground;
import velnedex.corp.sportsbook.client.ui.fragment.LobbyFragment;
import velnedex.corp.sportsbook.client.ui.fragment.LobbyPromotionsPage;
import velnedex.corp.sportsbook.client.ui.fragment.LobbySportWidgetsBinder;
import velnedex.corp.sportsbook.client.ui.fragment.LobbySportsPage;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.SevMediaPager;
import velnedex.corp.sportsbook.client.ui.view.HeaderDrawable;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.lobby.ILobbyInternalView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Factory of the UI parts a brand may change: logos, backgrounds, icons, the bottom menu and the
 * brand specific pages. A brand overrides the methods it changes.
 */
public class BaseUiFactory {

    private static final List<PageType> BOTTOM_MENU_ITEMS = Collections.unmodifiableList(Arrays.asList(
            PageType.LOBBY, PageType.AZ, PageType.IN_PLAY, PageType.MY_BETS, PageType.BETSLIP, PageType.MORE));

    /**
     * @return true if the status bar shows dark icons over the default status bar colour
     */
    public boolean isDefaultStatusBarLight() {
        return false;
    }

    /**
     * @return true if the status bar shows dark icons over the splash screen colour
     */
    public boolean isLogoAnimationStatusBarLight() {
        return false;
    }

    /**
     * @return shadow drawable resource of the market filter popup, null for no shadow
     */
    @Nullable
    @DrawableRes
    public Integer getMarketFilterPopUpShadow() {
        return null;
    }

    /**
     * @return account menu view for page headers, null if the brand has none
     */
    @Nullable
    public View getAccountMenu(Context context) {
        return null;
    }

    public LobbySportWidgetsBinder createLobbySportsWidgetBinder(LobbySportsPage page, View root) {
        return new LobbySportWidgetsBinder(page, root);
    }

    public ILobbyInternalView createPromotionsPage(LobbyFragment fragment, ViewGroup pageContainer) {
        return new LobbyPromotionsPage(fragment, pageContainer);
    }

    public SevMediaPager createSevMediaPager(View rootPageView) {
        return new SevMediaPager.Stub();
    }

    public IResourcesProvider createResourcesHolder(Context context) {
        return new ResourceIdHolder(context);
    }

    /**
     * Bottom menu pages, in menu order
     */
    public List<PageType> getBottomMenuItems() {
        return BOTTOM_MENU_ITEMS;
    }

    @DrawableRes
    public int getAppLogo() {
        return R.drawable.app_logo;
    }

    /**
     * @return splash screen logo, a bitmap drawable
     */
    @DrawableRes
    public int getSplashScreenLogo() {
        return R.drawable.splash_screen_logo;
    }

    /**
     * Shows the brand logo on the login page: the app logo on the login form, the splash logo on
     * the success background.
     */
    public void createLoginLogo(ImageView logo, boolean success) {
        logo.setImageResource(success ? getSplashScreenLogo() : getAppLogo());
    }

    @StringRes
    public int getVizIconSelected() {
        return R.string.gs_icon_vis_selected;
    }

    @StringRes
    public int getVideoIconSelected() {
        return R.string.gs_icon_live_broadcast_selected;
    }

    public Drawable getTopEventsBackground(Context context, boolean inPlay) {
        return new TopEventsBackground(context, inPlay);
    }

    /**
     * Background of a list event: the list colour, with an accent stripe on the left while the
     * event is live.
     */
    public Drawable getEventBackground(Context context, boolean live) {
        Drawable background = new ColorDrawable(ContextCompat.getColor(context, R.color.recycler_background));
        if (!live) {
            return background;
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[]{
                background, new ColorDrawable(ContextCompat.getColor(context, R.color.sb_colour_accent))});
        layers.setLayerGravity(1, Gravity.START | Gravity.FILL_VERTICAL);
        layers.setLayerWidth(1, UiTools.getPixelForDp(context, 3));
        return layers;
    }

    public HeaderDrawable getHeaderBackground(Context context, @ColorRes int color) {
        return new HeaderDrawable(ContextCompat.getColor(context, color),
                ContextCompat.getColor(context, R.color.sb_colour_accent),
                context.getResources().getDimension(R.dimen.radius_1st_layer),
                UiTools.getPixelForDp(context, 3));
    }

    public HeaderDrawable getBetSlipHeaderBackground(Context context, @ColorRes int color) {
        return getHeaderBackground(context, color);
    }
}
