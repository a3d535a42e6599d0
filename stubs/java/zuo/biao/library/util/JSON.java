// Stand-in for the zuo.biao.library JSON (not served by any registry): only what this app calls.
package zuo.biao.library.util;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * JSON parsing over fastjson. A text that cannot be parsed gives null.
 */
public class JSON {

    private static final String TAG = "JSON";

    private JSON() {
    }

    public static JSONObject parseObject(String json) {
        try {
            return com.alibaba.fastjson.JSON.parseObject(json);
        } catch (Exception e) {
            android.util.Log.e(TAG, "parseObject: " + e.getMessage());
            return null;
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return com.alibaba.fastjson.JSON.parseObject(json, clazz);
        } catch (Exception e) {
            android.util.Log.e(TAG, "parseObject: " + e.getMessage());
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            return com.alibaba.fastjson.JSON.parseArray(json, clazz);
        } catch (Exception e) {
            android.util.Log.e(TAG, "parseArray: " + e.getMessage());
            return null;
        }
    }
}
