/*
 * Static flags shared across screens; App restores the first two at start.
 */
package ir.jalnomex.xinsta.downloader.example.utils;

public class Constants {
    public static boolean isAutoDownload = false;
    public static boolean isElan = false;
    public static boolean isDownloadPageFirst = true;
}
