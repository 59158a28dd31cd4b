package adnetwork;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for an ad network service (DFP, Fyber). Started with its ids, it fills every request
 * when its first id is non-empty. A shown video plays to its end at once; other ads stay open until
 * closed.
 */
public class AdNetwork {

    /** What the network tells its caller about an ad of a type. */
    public interface Listener {
        void onAdLoaded(String adType);

        void onAdNotAvailable(String adType);

        void onAdShown(String adType);

        void onAdClosed(String adType, boolean completed);
    }

    private final Listener listener;
    private final boolean filling;
    private final Set<String> loaded = new HashSet<>();
    private String open;

    public AdNetwork(Listener listener, Map<String, String> options, String... ids) {
        this.listener = listener;
        this.filling = ids[0] != null && !ids[0].isEmpty();
    }

    public void load(String adType, boolean parentalGate) {
        if (filling) {
            loaded.add(adType);
            listener.onAdLoaded(adType);
        } else {
            listener.onAdNotAvailable(adType);
        }
    }

    /** Shows a loaded ad of the type; false when none is loaded. */
    public boolean show(String adType) {
        if (!loaded.remove(adType)) {
            return false;
        }
        listener.onAdShown(adType);
        if (adType.equals("rewardVideo")) {
            listener.onAdClosed(adType, true);
        } else {
            open = adType;
        }
        return true;
    }

    /** Closes the open ad, if any. */
    public void close() {
        if (open != null) {
            String closed = open;
            open = null;
            listener.onAdClosed(closed, false);
        }
    }
}
