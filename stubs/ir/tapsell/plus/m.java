// Stand-in for the Tapsell Plus ad SDK (not served here): its request reporter (requested, loaded, failed).
package ir.tapsell.plus;

import ir.tapsell.plus.model.AdNetworkEnum;

public class m {
    private static final m INSTANCE = new m();

    public static m a() {
        return INSTANCE;
    }

    public void a(String placementId, AdNetworkEnum network) {
        i.a(false, "Report", "request " + placementId + " " + network);
    }

    public void b(String placementId, AdNetworkEnum network) {
        i.a(false, "Report", "response " + placementId + " " + network);
    }

    public void a(String placementId, AdNetworkEnum network, String error) {
        i.a("Report", "error " + placementId + " " + network + ": " + error);
    }
}
