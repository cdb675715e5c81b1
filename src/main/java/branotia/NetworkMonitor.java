package branotia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tells its listeners when the device's default network comes and goes. */
public final class NetworkMonitor {
    public interface Listener {
        default void onAvailable() {
        }

        default void onLost() {
        }
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    private ConnectivityManager.NetworkCallback networkCallback;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /** Starts following the default network; the SDK's activity calls it with its context. */
    public synchronized void attach(Context context) {
        if (networkCallback != null) return;
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                for (Listener listener : listeners) listener.onAvailable();
            }

            @Override
            public void onLost(Network network) {
                for (Listener listener : listeners) listener.onLost();
            }
        };
        context.getApplicationContext().getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkCallback);
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }
}
