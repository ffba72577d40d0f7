// Stand-in for the Tapsell Plus ad SDK (not served here): an AdColony response (a: ready).
package ir.tapsell.plus.y.c;

public class d {
    public boolean a;
}
