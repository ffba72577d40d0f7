// Stand-in for the Tapsell Plus ad SDK (not served here): zone events (a closed, b opened, c rewarded, a(zone, message) error).
package ir.tapsell.plus.y;

public interface b {
    void a(String zoneId);

    void b(String zoneId);

    void c(String zoneId);

    void a(String zoneId, String message);
}
