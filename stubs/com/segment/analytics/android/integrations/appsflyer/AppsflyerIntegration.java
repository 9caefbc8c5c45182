package com.segment.analytics.android.integrations.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.IdentifyPayload;
import com.segment.analytics.integrations.Integration;
import com.segment.analytics.integrations.TrackPayload;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Segment's AppsFlyer integration (com.appsflyer:segment-android-integration, not
 * served here): when Segment's settings enable "AppsFlyer", tracked events and identified users go
 * on to AppsFlyerLib. cld is the app's listener for conversion data: the install's attribution data
 * that -Dappsflyer.conversion names ("key=value,...", e.g. af_status=Non-organic,af_dp=sportsbook://...)
 * reach it a second after the integration starts, as the SDK's answer from its server does, with
 * is_first_launch true at the install's first start only; without the setting nothing calls it.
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
        String named = System.getProperty("appsflyer.conversion", "");
        if (!named.isEmpty()) {
            Map<String, String> data = new HashMap<>();
            for (String pair : named.split(",")) {
                data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
            data.put("is_first_launch", String.valueOf(!prefs.getBoolean("launched", false)));
            prefs.edit().putBoolean("launched", true).apply();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (cld != null) {
                    cld.display(data);
                }
            }, 1000);
        }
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
