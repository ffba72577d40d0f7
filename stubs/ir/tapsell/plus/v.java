// Stand-in for the Tapsell Plus ad SDK (not served here): class-path check.
package ir.tapsell.plus;

public class v {
    /** Whether the named class is on the class path. */
    public static boolean c(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
