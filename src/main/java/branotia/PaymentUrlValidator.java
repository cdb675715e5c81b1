package branotia;

import org.json.JSONArray;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Checks the bank's payment URLs for a mode: there must be at least one, and each must be an http
 * or https URL with a host. The last URL that failed is kept as the fallback URL that is reported.
 */
public final class PaymentUrlValidator {
    private static final PaymentUrlValidator INSTANCE = new PaymentUrlValidator();
    private String fallbackUrl;

    public static PaymentUrlValidator getInstance() {
        return INSTANCE;
    }

    /** Throws MalformedURLException for an entry that is not a URL at all. */
    public synchronized boolean isValid(JSONArray urls) throws MalformedURLException {
        boolean valid = urls != null && urls.length() > 0;
        for (int i = 0; urls != null && i < urls.length(); i++) {
            String url = urls.optString(i);
            URL parsed = new URL(url);
            if (!("https".equals(parsed.getProtocol()) || "http".equals(parsed.getProtocol())) || SdkUtils.isEmpty(parsed.getHost())) {
                fallbackUrl = url;
                valid = false;
            }
        }
        return valid;
    }

    public synchronized String getFallbackUrl() {
        return fallbackUrl;
    }
}
