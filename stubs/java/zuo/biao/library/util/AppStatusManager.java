// Stand-in for the zuo.biao.library AppStatusManager (not served by any registry): only what this app calls.
package zuo.biao.library.util;

/**
 * Keeps the status the app sets at start-up (for example 1 once the launch screen has run).
 */
public class AppStatusManager {

    private static final AppStatusManager INSTANCE = new AppStatusManager();

    private volatile int appStatus;

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
