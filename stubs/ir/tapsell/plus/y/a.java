// Stand-in for the Tapsell Plus ad SDK (not served here): callback of a network's ad request.
package ir.tapsell.plus.y;

import ir.tapsell.plus.model.AdNetworkEnum;

public interface a {
    void a(String error);

    void a(AdNetworkEnum network);
}
