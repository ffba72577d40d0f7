// Stand-in for the Tapsell Plus ad SDK (not served here): callback of an AdColony load.
package ir.tapsell.plus.y.c;

public interface e {
    void a(d response);

    void a(String error);
}
