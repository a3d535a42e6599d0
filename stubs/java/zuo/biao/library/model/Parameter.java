// Stand-in for the zuo.biao.library Parameter (not served by any registry): only what this app calls.
package zuo.biao.library.model;

/**
 * One form field of an HTTP request.
 */
public class Parameter {

    private final String key;
    private final Object value;

    public Parameter(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
