package branotia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events by key, such as the init response (event 1) under the global session id. The last event
 * of each key is kept, and a listener that registers later gets it at once.
 */
public final class EventRegistry {
    public interface Listener {
        Object onEvent(int eventType, Object data);
    }

    private static final EventRegistry INSTANCE = new EventRegistry();
    private final Map<String, List<Listener>> listeners = new HashMap<>();
    private final Map<String, Object[]> lastEvents = new HashMap<>();

    public static EventRegistry getInstance() {
        return INSTANCE;
    }

    public void register(String key, Listener listener) {
        Object[] last;
        synchronized (this) {
            List<Listener> list = listeners.computeIfAbsent(key, k -> new ArrayList<>());
            if (list.contains(listener)) return;
            list.add(listener);
            last = lastEvents.get(key);
        }
        if (last != null) listener.onEvent((Integer) last[0], last[1]);
    }

    public synchronized void unregister(String key, Listener listener) {
        List<Listener> list = listeners.get(key);
        if (list != null) list.remove(listener);
    }

    public void post(String key, int eventType, Object data) {
        List<Listener> targets;
        synchronized (this) {
            lastEvents.put(key, new Object[]{eventType, data});
            List<Listener> list = listeners.get(key);
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (Listener listener : targets) listener.onEvent(eventType, data);
    }
}
