/*
 * Keeps a map from event id to video ids and refreshes it through a periodically scheduled
 * VideoConfigLoadTask. The manager listens to that task, swaps in each successful result as a
 * whole new map, and passes that map to its registered listeners. The lookup methods read the
 * current map and return an empty string when an event has no usable id.
 * startVideoConfigUpdateCycle must run before any data arrives. stopVideoConfigUpdateCycle cancels
 * the schedule and drops the task so that a later start builds a new one.
 */
package velnedex.corp.sportsbook.core.data.video;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.tasks.VideoConfigLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

public class VideoConfigManager implements AbstractBackgroundTask.Listener<HashMap<String, VideoConfigData>> {

    private final IClientContext mClientContext;
    private VideoConfigLoadTask mLoadTask;
    private final List<Listener> mListeners;
    /**
     * Volatile so that lookups on other threads see the newest map reference assigned in
     * onTaskSuccess. The shown code replaces the map whole rather than editing it in place.
     */
    private volatile HashMap<String, VideoConfigData> mVideoConfig;

    public VideoConfigManager(IClientContext clientContext) {
        mClientContext = clientContext;
        mListeners = new ArrayList<>();
    }

    /**
     * Start {@link VideoConfigManager} update cycle.
     */
    public void startVideoConfigUpdateCycle() {
        // Calling start again while a task exists does nothing, and with no context nothing is
        // scheduled. The manager registers itself as listener before scheduling, so the first
        // result is not missed.
        if (mClientContext != null && mLoadTask == null) {
            mLoadTask = new VideoConfigLoadTask(mClientContext);
            mLoadTask.setListener(this);
            mClientContext.getPeriodicTasks().schedule(mLoadTask, 0L, PeriodicTasks.UPDATE_VIDEO_CONFIG_INTERVAL);
        }
    }

    /**
     * Stop {@link VideoConfigManager} update cycle.
     */
    public void stopVideoConfigUpdateCycle() {
        if (mLoadTask != null) {
            // Cancels the schedule by task id, then stops the task itself. Clearing the reference
            // lets startVideoConfigUpdateCycle create and schedule a fresh task.
            mClientContext.getPeriodicTasks().stop(mLoadTask.getId());
            mLoadTask.stop();
            mLoadTask = null;
        }
    }

    /**
     * Check by video identifier is available for watch.
     */
    public boolean isVideoSupported(String eventId) {
        // Reading the field once into a local keeps the null check and both lookups on the same
        // map, even if a new one is assigned meanwhile.
        HashMap<String, VideoConfigData> videoConfig = mVideoConfig;
        // Before the first successful load this is false for every id. With {"e1": atr "", ruk
        // "r9"}, "e1" gives true and "e2" gives false.
        return videoConfig != null && videoConfig.containsKey(eventId) && videoConfig.get(eventId).isValid();
    }

    public String getPerformVideoId(String eventId) {
        if (isVideoSupported(eventId)) {
            VideoConfigData videoData = mVideoConfig.get(eventId);
            // Returns the ruk id when one is set. An entry with atr "a1" and ruk "" is supported
            // but still yields "" here.
            if (videoData != null && !Strings.isNullOrEmpty(videoData.getRukId())) {
                return videoData.getRukId();
            }
        }
        return "";
    }

    /**
     * Get ATR video id by common event id.
     * <p> If no ATR video is available return an empty {@link String}.</p>
     * @param eventId {@link String} event id.
     * @return {@link String} id associated with video.
     */
    public String getATRVideoId(String eventId) {
        if (isVideoSupported(eventId)) {
            VideoConfigData videoData = mVideoConfig.get(eventId);
            // Same shape as getPerformVideoId but for the ATR id. For example, atr "a1" with ruk
            // "" returns "a1".
            return (videoData != null && !Strings.isNullOrEmpty(videoData.getAtrId())) ? videoData.getAtrId() : "";
        }
        return "";
    }

    /**
     * Add a {@link velnedex.corp.sportsbook.core.data.video.VideoConfigManager.Listener} to the {@link VideoConfigManager}.
     */
    public void addVideoConfigListener(@Nonnull Listener listener) {
        // No duplicate check is made, so a listener added twice is notified twice per update.
        mListeners.add(listener);
    }

    /**
     * Remove a {@link velnedex.corp.sportsbook.core.data.video.VideoConfigManager.Listener} from the {@link VideoConfigManager}.
     */
    public void removeVideoConfigListener(@Nonnull Listener listener) {
        // ArrayList.remove(Object) drops only the first matching entry.
        mListeners.remove(listener);
    }

    private void notifyListeners() {
        for (final Listener listener : mListeners) {
            // Every listener receives the same map instance that lookups now use.
            listener.onVideoConfigUpdate(mVideoConfig);
        }
    }

    /**
     * A failed load changes nothing, so the previous map and its lookups stay in effect.
     */
    @Override
    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception ex) {

    }

    @Override
    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull HashMap<String, VideoConfigData> data) {
        // Only a SUCCESS result replaces the map and notifies. Any other result type leaves the
        // old configuration in place.
        if (resultType == AbstractBackgroundTask.ResultType.SUCCESS) {
            mVideoConfig = data;
            notifyListeners();
        }
    }

    /**
     * Called after each successful refresh with the full new event-to-video map.
     */
    public interface Listener {
        void onVideoConfigUpdate(HashMap<String, VideoConfigData> videoList);
    }
}
