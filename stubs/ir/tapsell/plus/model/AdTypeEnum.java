// Stand-in for the Tapsell Plus ad SDK (not served here): ad types.
package ir.tapsell.plus.model;

public enum AdTypeEnum {
    REWARDED_VIDEO,
    INTERSTITIAL
}
