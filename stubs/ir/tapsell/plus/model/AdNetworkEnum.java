// Stand-in for the Tapsell Plus ad SDK (not served here): ad networks.
package ir.tapsell.plus.model;

public enum AdNetworkEnum {
    AD_COLONY
}
