package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import javax.annotation.Nullable;

/**
 * What the gateway's media/getUrl answer allows for one event's video: the provider asked for,
 * the status (0 = may watch; 1500-1502 = why not), the stream URL or the RMG iframe URL and the
 * stream type.
 */
public class VideoDataConditions {

    /**
     * Status when the answer carried no resultCode: treated as a technical error.
     */
    public static final int NO_STATUS = -1;

    private final EventWidgetsPresenter.VideoProvider mProvider;
    private int mStatusCode = NO_STATUS;
    private String mUrl;
    private String mRmgIFrameUrl;
    private EventWidgetsPresenter.StreamType mStreamType = EventWidgetsPresenter.StreamType.BET_AND_WATCH;

    public VideoDataConditions(EventWidgetsPresenter.VideoProvider provider) {
        mProvider = provider;
    }

    public EventWidgetsPresenter.VideoProvider getProvider() {
        return mProvider;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Nullable
    public String getRmgIFrameUrl() {
        return mRmgIFrameUrl;
    }

    public void setRmgIFrameUrl(String rmgIFrameUrl) {
        mRmgIFrameUrl = rmgIFrameUrl;
    }

    public void setStreamType(EventWidgetsPresenter.StreamType streamType) {
        mStreamType = streamType;
    }
}
