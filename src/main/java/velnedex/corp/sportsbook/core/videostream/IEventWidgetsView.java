/*
 * Sets out what the event widget presenter needs from its screen. The presenter reads state from
 * it: pinned, current event, widget type, screen state and auto-rotate. It also pushes layout and
 * orientation changes, toggles controls, progress and error messages, and reaches three nested
 * sub-views for web content, video and visualization. Each sub-view getter may return null, so
 * callers check the result before use.
 */
package velnedex.corp.sportsbook.core.videostream;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.navigation.NavigationPage;

import javax.annotation.Nullable;

/**
 * Being a NavigationPage, the widget screen is itself a page that the app's navigation handles.
 */
public interface IEventWidgetsView extends NavigationPage {

    void openContactUs();

    boolean isPinned();

    /**
     * Null is allowed, so code that compares or forwards the event id has to handle the case with
     * no id.
     */
    @Nullable
    String getCurrentEventId();

    AbsEventWidgetsPresenter.Type getWidgetType();

    @Nullable
    IWebContentView getWebContentView();
    @Nullable
    IVideoView getVideoView();
    @Nullable
    IVisualizationView getVisualizationView();

    /**
     * The screen state enum comes from EventWidgetsPresenter, while the widget type enum comes
     * from the abstract base.
     */
    EventWidgetsPresenter.State getWidgetState();

    boolean isAutoRotateEnabled();

    void setViewMarketsVisibility(boolean isVisible);

    void onWidgetEventChanged(@Nullable String selectedEventId, Sports sport);

    void onSevEventChanged(@Nullable String selectedEventId);

    void adjustWidgetHeight(int width, int height, EventWidgetsPresenter.State screenState);

    void hideWidgetView(EventWidgetsPresenter.UIElement visualization);

    /**
     * Either widget type may be null; only the error kind must be given.
     */
    void showWidgetErrorMessage(@Nullable AbsEventWidgetsPresenter.Type widgetErrorType, @Nullable AbsEventWidgetsPresenter.Type visuWrapperType, EventWidgetsPresenter.VideoErrorType visuError);

    void setControlsVisible(boolean visible);

    void setMinControlsVisible(boolean visible);

    void setFullScreenControlVisible(boolean visible);

    void setSoundControlVisible(boolean visible);

    void setGestureDetectorVisible(boolean visible);

    void setProgressVisible(boolean visible);

    void updateMinimizeScoreboard(Event event);

    /**
     * Passes the whole transition, both the previous and the current state, together with the
     * active widget type, instead of only the end state.
     */
    void updateControlsState(EventWidgetsPresenter.State previousState, EventWidgetsPresenter.State currentState, AbsEventWidgetsPresenter.Type currentWidgetType);

    void updatePinButton(boolean isPinned);

    void updateSoundControl(boolean enabled);

    void showWidgetView(AbsEventWidgetsPresenter.Type widgetType);

    void updateWidgetViewType(AbsEventWidgetsPresenter.Type widgetType);

    void setParticipantsHeaderTitle(String resultString);

    /**
     * A null type is accepted here, unlike showWidgetView and updateWidgetViewType.
     */
    void adjustWidgetHeightToDefault(@Nullable AbsEventWidgetsPresenter.Type type, EventWidgetsPresenter.State state);

    void setRotationAvailable(boolean enabled);

    void rotateToLandscape();

    void fullscreenLandscapeView(boolean isFullscreen);

    void portraitView();

    void maximizeView(boolean isLandscape);

    void exitInstantly();

    void minimizeView(boolean isLandscape);

    /**
     * Takes the presenter's OnChangeListener type; pair each add with a removeEventChangeListener
     * for the same listener.
     */
    void addEventChangeListener(AbsEventWidgetsPresenter.OnChangeListener listener);

    void removeEventChangeListener(AbsEventWidgetsPresenter.OnChangeListener listener);

    void hideContentNotAvailable();

    interface IWebContentView {
        void stopContent();

        void updateScreenOrientation(EventWidgetsPresenter.State state);

        void loadUrl(String url);
    }

    interface IVideoView {
        void setVideoAlignment(int downscalingVerticalAlighment);
        int getVideoHeight();
        int getVideoWidth();
        boolean isVideoPlaying();
        void reloadVideoWithUrl(String url, boolean preCheckSecondaryBroadcastUrl);
        void setSoundEnabled(boolean muteSound);
    }

    interface IVisualizationView {
        void stopVisualization();

        void updateSportRadar(Sports sports, String eventId);

        void loadUrl(String url);

        void updateWidgetHeight(int widthToFillParent, int widgetHeight);
    }
}
