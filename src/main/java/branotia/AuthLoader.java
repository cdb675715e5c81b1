/*
 * Adapts a LoaderFactory to AsyncTaskLoader. The id and args given at construction are stored and
 * passed back, with the loader's context, to the factory's load on the background thread.
 */
package branotia;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

/** Runs its factory's work for the loader id on a background thread. */
public class AuthLoader<T> extends AsyncTaskLoader<T> {
    public interface LoaderFactory<T> {
        T load(Context context, int loaderId, Bundle args);
    }

    private final int loaderId;
    private final Bundle args;
    private final LoaderFactory<T> factory;

    public AuthLoader(Context context, int loaderId, Bundle args, LoaderFactory<T> factory) {
        super(context);
        this.loaderId = loaderId;
        this.args = args;
        this.factory = factory;
    }

    @Override
    public T loadInBackground() {
        return factory.load(getContext(), loaderId, args);
    }
}
