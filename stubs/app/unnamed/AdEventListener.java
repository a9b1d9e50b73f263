// Stand-in for the ad service's listener of a full-screen ad (no ad server here).
package unnamed;

public class AdEventListener {

    /** Called when the shown ad is closed. */
    public void onClosed() {
    }
}
