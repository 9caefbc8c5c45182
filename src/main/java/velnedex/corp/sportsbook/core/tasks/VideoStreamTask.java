/*
 * Requests stream data for a video by choosing a gateway method from the provider in the given
 * VideoDataConditions and passing the conditions URL to it; the conditions are the kind
 * VideoConditionsDataTask produces.
 */
package velnedex.corp.sportsbook.core.tasks;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.VideoDataConditions;
import velnedex.corp.sportsbook.core.data.VideoStreamData;

import javax.annotation.Nonnull;

public class VideoStreamTask extends AbstractBackgroundTask<VideoStreamData> {

    private VideoDataConditions videoDataConditions;

    public VideoStreamTask(@Nonnull IClientContext context, VideoDataConditions videoDataConditions) {
        super(context);
        this.videoDataConditions = videoDataConditions;
    }

    @Override
    protected VideoStreamData requestData() throws Exception {
        // IMG, RUK and ATR each map to their own gateway call with the same URL, and any other
        // provider returns null, so callers must handle a null result; null conditions or a null
        // provider throw NullPointerException here.
        switch (videoDataConditions.getProvider()) {
            case IMG:
                return mContext.getGateway().getVideoIMGData(videoDataConditions.getUrl(), null);
            case RUK:
                return mContext.getGateway().getVideoRUKData(videoDataConditions.getUrl(), null);
            case ATR:
                return mContext.getGateway().getVideoATRData(videoDataConditions.getUrl(), null);
            default:
                return null;
        }
    }
}
