// Stand-in for the Tapsell Plus ad SDK (not served here): an ad show request (its listener a).
package ir.tapsell.plus;

public class r {
    public AdShowListener a;
}
