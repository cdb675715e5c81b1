package branotia;

import android.os.Bundle;

/** The activity's lifecycle as the payment flow hears it, and the events that its screens send. */
public interface SdkLifecycle {
    void onCreate(ActivityHost host, Object state);

    void onDestroy();

    void onAttach(ActivityHost host);

    void onStop();

    void onBackPressed();

    void onSaveState(Bundle bundle);

    Object onCallback(int eventType, Object data);
}
