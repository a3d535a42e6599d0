// Stand-in for the zuo.biao.library Log (not served by any registry): only what this app calls.
package zuo.biao.library.util;

/**
 * Logging that hands on to the platform log.
 */
public class Log {

    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg == null ? "null" : msg);
    }
}
