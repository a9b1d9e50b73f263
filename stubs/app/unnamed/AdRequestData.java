// Stand-in for the ad service's ad request (no ad server here): it carries nothing.
package unnamed;

public class AdRequestData {

    public static class Builder {
        public AdRequestData build() {
            return new AdRequestData();
        }
    }
}
