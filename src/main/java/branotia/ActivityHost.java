package branotia;

/** The activity that hosts the flow; screens send it their events, which reach the flow's onCallback. */
public interface ActivityHost {
    Object onCallback(int eventType, Object data);
}
