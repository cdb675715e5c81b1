/*
 * Logs each flow event as one line: global/session id, the config's transaction ref or "-", the
 * event, the status and an optional reason in parentheses. trackEvent and trackStatus both end in
 * trackEventWithReason.
 */
package branotia;

import android.app.Activity;
import android.util.Log;

/** Writes the flow's events to the log, tagged with the session and the payment they belong to. */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Activity activity, PreferenceStore store, PaymentConfig config, String globalSessionId, String sessionId, String event, String status) {
        trackEventWithReason(activity, store, config, globalSessionId, sessionId, event, status, null);
    }

    public void trackEventWithReason(Activity activity, PreferenceStore store, PaymentConfig config, String globalSessionId, String sessionId,
                                     String event, String status, String reason) {
        // For example, ids g and s, ref order-42, event E, status OK and reason r give "g/s
        // order-42 E OK (r)"; without a reason the parenthesis is left off.
        Log.i(TAG, globalSessionId + "/" + sessionId + " " + (config == null ? "-" : config.getTransactionRef()) + " " + event + " " + status
                + (reason == null ? "" : " (" + reason + ")"));
    }

    /**
     * The screen name goes in the event position.
     */
    public void trackStatus(Activity activity, PreferenceStore store, PaymentConfig config, String globalSessionId, String sessionId, String screen, String status) {
        trackEvent(activity, store, config, globalSessionId, sessionId, screen, status);
    }
}
