// Stand-in for the ad service's full-screen (interstitial) ad (no ad server here): no ad ever
// loads, so isLoaded is always false and the screens go on at once.
package unnamed;

import android.content.Context;

public class FullScreenAd {

    public FullScreenAd(Context context) {
    }

    public void setUnitId(String unitId) {
    }

    public void load(AdRequestData request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** No ad shows, so the listener is never called. */
    public void setListener(AdEventListener listener) {
    }

    /** Shows the loaded ad; with none loaded, nothing shows and nothing closes. */
    public void show() {
    }
}
