package branotia;

/** A second listener, registered with event 1254, for a part of a screen that hears the flow's events too. */
public interface ChildFlowListener {
    Object onCallback(int eventType, Object data);
}
