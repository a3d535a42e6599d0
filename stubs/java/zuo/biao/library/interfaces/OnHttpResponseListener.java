// Stand-in for the zuo.biao.library OnHttpResponseListener (not served by any registry): only what this app calls.
package zuo.biao.library.interfaces;

/**
 * Receives the answer to one HTTP request on the main thread.
 */
public interface OnHttpResponseListener {

    /**
     * @param requestCode the code the request was posted with
     * @param resultJson  the answer body, or null when e is set
     * @param e           null on success; the IO error or a non-200 answer otherwise
     */
    void onHttpResponse(int requestCode, String resultJson, Exception e);
}
