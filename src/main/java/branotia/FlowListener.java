package branotia;

/** The current screen, registered with event 1251; it hears the flow's events, such as 1258 on timeout. */
public interface FlowListener {
    Object onCallback(int eventType, Object data);
}
