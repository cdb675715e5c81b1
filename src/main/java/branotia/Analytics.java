package branotia;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports how a session goes. The report calls that take an Activity end the payment: they set the
 * activity's result (status, source, code, message and, on success, the server's data) and finish
 * it. A finishing activity has already reported, so a later report is dropped and the host app
 * hears one outcome.
 */
public final class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();
    private final Map<String, Integer> states = new HashMap<>();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setState(String sessionId, int state) {
        states.put(sessionId, state);
        Log.i(TAG, "state " + sessionId + " -> " + state);
    }

    public void reportStatus(String sessionId, int state) {
        setState(sessionId, state);
    }

    public void logScreen(String sessionId, String screen, String action) {
        Log.i(TAG, "screen " + sessionId + " " + screen + " " + action);
    }

    public void reportEvent(Activity activity, String sessionId, String status, Map<?, ?> data, String source, int code, String message, int state) {
        setState(sessionId, state);
        reportEventWithoutCount(activity, sessionId, status, data, source, code, message);
    }

    public void reportSimpleEvent(Activity activity, String sessionId, String status, String source, int code, String message) {
        reportEventWithoutCount(activity, sessionId, status, null, source, code, message);
    }

    public void reportEventWithoutCount(Activity activity, String sessionId, String status, Map<?, ?> data, String source, int code, String message) {
        Log.i(TAG, "outcome " + sessionId + " " + status + " " + source + " " + code + " " + message);
        if (activity == null || activity.isFinishing()) return;
        Intent result = new Intent().putExtra("status", status).putExtra("source", source).putExtra("code", code).putExtra("message", message);
        if (data != null) result.putExtra("data", (Serializable) new HashMap<>(data));
        activity.setResult("SUCCESS".equals(status) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        activity.finish();
    }
}
