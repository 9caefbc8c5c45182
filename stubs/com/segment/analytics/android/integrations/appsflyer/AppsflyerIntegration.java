package com.segment.analytics.android.integrations.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.IdentifyPayload;
import com.segment.analytics.integrations.Integration;
import com.segment.analytics.integrations.TrackPayload;

import java.util.Map;

/**
 * Stand-in for Segment's AppsFlyer integration (com.appsflyer:segment-android-integration, not
 * served here): when Segment's settings enable "AppsFlyer", tracked events and identified users go
 * on to AppsFlyerLib. cld is the app's listener for conversion data; no attribution service
 * answers in this build, so nothing calls it.
 */
public class AppsflyerIntegration extends Integration<AppsFlyerLib> {

    public static final String KEY = "AppsFlyer";

    public static ConversionListenerDisplay cld;

    public static final Factory FACTORY = new Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            return new AppsflyerIntegration(analytics.getApplication());
        }

        @Override
        public String key() {
            return KEY;
        }
    };

    private final Context mContext;

    AppsflyerIntegration(Context context) {
        mContext = context;
    }

    @Override
    public void identify(IdentifyPayload identify) {
        AppsFlyerLib.getInstance().setCustomerUserId(identify.userId());
    }

    @Override
    public void track(TrackPayload track) {
        AppsFlyerLib.getInstance().logEvent(mContext, track.event(), track.properties());
    }

    @Override
    public AppsFlyerLib getUnderlyingInstance() {
        return AppsFlyerLib.getInstance();
    }

    public interface ConversionListenerDisplay {
        void display(Map<String, String> attributionData);
    }
}
