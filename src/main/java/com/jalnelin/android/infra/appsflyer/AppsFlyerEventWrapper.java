/*
 * Sends analytics events to AppsFlyer through the library's shared AppsFlyerLib singleton. The
 * static init registers the dev key and a conversion listener, then starts tracking for the
 * application. The instance methods need only the Context given at construction. logEvent forwards
 * a generic Event with its item id, while logPurchase maps a PriceForLogs onto the library's
 * standard revenue, content id and currency parameters.
 */
package com.jalnelin.android.infra.appsflyer;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.jalnelin.android.activity.user.PriceForLogs;
import com.jalnelin.android.model.event.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs AppsFlyer events
 */

public class AppsFlyerEventWrapper {

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    private Context context;

    public AppsFlyerEventWrapper(Context context) {
        this.context = context;
    }

    public static void init(Context context, Application application) {
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, new ConversionListener(), context);
        AppsFlyerLib.getInstance().startTracking(application);
    }

    /**
     * The event's description is sent as the AppsFlyer event name, and item_id is the only value
     * attached to it.
     */
    public void logEvent(Event event) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("item_id", event.getItemId());
        AppsFlyerLib.getInstance().trackEvent(context, event.getDescription(), eventValues);
    }

    /**
     * Uses AppsFlyer's predefined purchase event type and parameter names rather than custom keys,
     * so the price, item id and currency code fill the library's standard purchase fields.
     */
    public void logPurchase(PriceForLogs price) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.REVENUE, price.getPrice());
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, price.getItemId());
        eventValues.put(AFInAppEventParameterName.CURRENCY, price.getCurrencyCode());
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, eventValues);
    }

    /**
     * Passed to AppsFlyerLib.init to receive conversion and attribution callbacks.
     */
    private static class ConversionListener implements AppsFlyerConversionListener {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {

        }

        @Override
        public void onConversionDataFail(String errorMessage) {

        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {

        }

        @Override
        public void onAttributionFailure(String errorMessage) {

        }
    }
}
