package branotia;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the images of ProgressEvents in the background and posts each result to the event's
 * callback on the main thread. The image is the drawable that the customer chose, named in the
 * store under "branotia_" + the event's name + "_image"; without one, the event's placeholder, or
 * no image at all. The overlay dims the screen while loads run.
 */
public final class PaymentLoader {
    private final PreferenceStore store;
    private final LoadingOverlay overlay;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, BitmapDrawable> cache = new ConcurrentHashMap<>();
    private WeakReference<FragmentActivity> activityRef;
    private ProgressStyle style = ProgressStyle.DEFAULT;
    /** Results of loads started before the last cancel carry an older generation and are dropped. */
    private int generation = 0;
    private int running = 0;

    public PaymentLoader(FragmentActivity activity, PreferenceStore store, LoadingOverlay overlay) {
        this.activityRef = new WeakReference<>(activity);
        this.store = store;
        this.overlay = overlay;
    }

    public void setStyle(ProgressStyle style) {
        this.style = style;
    }

    public void attachActivity(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void load(ProgressEvent<?> event) {
        FragmentActivity activity = activityRef.get();
        if (activity == null || executor.isShutdown()) return;
        final Resources resources = activity.getResources();
        final String packageName = activity.getPackageName();
        final int started = generation;
        running++;
        if (overlay != null) overlay.show();
        executor.execute(() -> {
            BitmapDrawable image = decode(resources, packageName, event);
            mainHandler.post(() -> {
                if (started != generation) return;
                if (--running == 0 && overlay != null) overlay.dismiss();
                event.getCallback().onResult(event.getState(), image);
            });
        });
    }

    private BitmapDrawable decode(Resources resources, String packageName, ProgressEvent<?> event) {
        String chosen = store.getString("branotia_" + event.getName() + "_image", null);
        int id = chosen == null ? 0 : resources.getIdentifier(chosen, "drawable", packageName);
        if (id == 0) id = event.getPlaceholder();
        if (id <= 0) return null;
        String cacheKey = style + "/" + id;
        BitmapDrawable cached = cache.get(cacheKey);
        if (cached != null) return cached;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, event.getSampleSize());
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id, options);
        if (bitmap == null) return null;
        if (event.getWidth() > 0 && event.getHeight() > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, event.getWidth(), event.getHeight(), true);
        }
        BitmapDrawable image = new BitmapDrawable(resources, bitmap);
        if (event.isCache()) cache.put(cacheKey, image);
        return image;
    }

    /** Drops the results of the loads that are running. */
    public void cancel() {
        generation++;
        running = 0;
        if (overlay != null) overlay.dismiss();
    }

    public void release() {
        cancel();
        executor.shutdownNow();
        cache.clear();
    }
}
