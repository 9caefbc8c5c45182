/*
 * Loads the map of video configuration, keyed by string, from the config URL in the app config's
 * video feature, through the context gateway.
 */
package velnedex.corp.sportsbook.core.tasks;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.data.video.VideoConfigData;

import java.util.HashMap;

public class VideoConfigLoadTask extends AbstractBackgroundTask<HashMap<String, VideoConfigData>> {

    public VideoConfigLoadTask(IClientContext context) {
        super(context);
    }

    @Override
    protected HashMap<String, VideoConfigData> requestData() throws Exception {
        AppConfig config = mContext.getAppConfigManager().getAppConfig();

        // With no app config available, or with video turned off, an empty map is returned instead
        // of null and the gateway is not called.
        if (config != null && config.features.video.enable) {
            return mContext.getGateway().getVideoConfig(config.features.video.configUrl, null);
        } else {
            return new HashMap<>();
        }
    }
}
