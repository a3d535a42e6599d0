// Stand-in for the zuo.biao.library AdapterCallBack (not served by any registry): only what this app calls.
package zuo.biao.library.interfaces;

/**
 * Lets a list screen create its adapter once and fill it on every new list.
 */
public interface AdapterCallBack<A> {

    /** Called once, when the screen has no adapter yet. */
    A createAdapter();

    /** Called for every new list, after the adapter exists. */
    void refreshAdapter();
}
