// Stand-in for the zuo.biao.library BaseApplication (not served by any registry): only what this app calls.
package zuo.biao.library.base;

import android.app.Application;

import zuo.biao.library.util.DataKeeper;

/**
 * Application base: prepares the local store before any screen starts.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DataKeeper.init(this);
    }
}
