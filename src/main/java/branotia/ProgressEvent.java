package branotia;

/**
 * A request to load an image for a view of type T: the view's key, the image's name, the size to
 * scale to (0 keeps the image's own), the drawable shown when there is no image (-1 for none), the
 * sample size, whether the result may be cached, where the result goes, and the state it is
 * delivered with.
 */
public class ProgressEvent<T> {
    /** Hears the result: the event's state and the drawable, or null when there is no image. */
    public interface Callback {
        Object onResult(int code, Object data);
    }

    private final String key;
    private final String name;
    private final int width;
    private final int height;
    private final int placeholder;
    private final int sampleSize;
    private final boolean cache;
    private final Callback callback;
    private final int state;

    public ProgressEvent(String key, String name, int width, int height, int placeholder, int sampleSize, boolean cache, Callback callback, int state) {
        this.key = key;
        this.name = name;
        this.width = width;
        this.height = height;
        this.placeholder = placeholder;
        this.sampleSize = sampleSize;
        this.cache = cache;
        this.callback = callback;
        this.state = state;
    }

    public String getName() { return name; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPlaceholder() { return placeholder; }
    public int getSampleSize() { return sampleSize; }
    public boolean isCache() { return cache; }
    public Callback getCallback() { return callback; }
    public int getState() { return state; }
}
