/*
 * Fetches the video conditions for one event through the client context's gateway. It passes the
 * event id, video provider and provider-side event id captured at construction. The resulting
 * VideoDataConditions is the input VideoStreamTask takes to choose a stream request.
 */
package velnedex.corp.sportsbook.core.tasks;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.VideoDataConditions;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import javax.annotation.Nonnull;

public class VideoConditionsDataTask extends AbstractBackgroundTask<VideoDataConditions> {

    /**
     * Set once in the constructor and passed unchanged to the gateway on each requestData call.
     */
    private String eventId;
    private EventWidgetsPresenter.VideoProvider provider;
    private String providerEventId;

    public VideoConditionsDataTask(@Nonnull IClientContext context, String eventId, EventWidgetsPresenter.VideoProvider provider, String providerEventId) {
        super(context);
        this.eventId = eventId;
        this.provider = provider;
        this.providerEventId = providerEventId;
    }

    @Override
    protected VideoDataConditions requestData() throws Exception {
        return mContext.getGateway().getVideoConditionsMedia(eventId, provider, providerEventId, null);
    }
}
