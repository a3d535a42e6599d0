// Stand-in for the zuo.biao.library StringUtil (not served by any registry): only what this app calls.
package zuo.biao.library.util;

import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Null-safe text helpers. A TextView argument stands for its current text.
 */
public class StringUtil {

    private static final Pattern NUMBER_OR_ALPHA = Pattern.compile("[0-9A-Za-z]+");
    /** An optional leading +, then 6 to 15 digits. */
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{6,15}");

    private StringUtil() {
    }

    /**
     * @return the text of o (a TextView's text, else toString()), or "" for null
     */
    public static String get(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof TextView) {
            CharSequence text = ((TextView) o).getText();
            return text == null ? "" : text.toString();
        }
        return o.toString();
    }

    public static boolean isEmpty(Object o) {
        return isEmpty(o, false);
    }

    /**
     * @param trim whether blanks at both ends are ignored
     */
    public static boolean isEmpty(Object o, boolean trim) {
        String s = get(o);
        return (trim ? s.trim() : s).isEmpty();
    }

    public static boolean isNotEmpty(Object o, boolean trim) {
        return !isEmpty(o, trim);
    }

    public static int length(String s) {
        return s == null ? 0 : s.length();
    }

    public static int getLength(String s, boolean trim) {
        if (s == null) {
            return 0;
        }
        return trim ? s.trim().length() : s.length();
    }

    /**
     * @return whether s is made of letters and digits only (and is not empty)
     */
    public static boolean isNumberOrAlpha(String s) {
        return s != null && NUMBER_OR_ALPHA.matcher(s).matches();
    }

    /**
     * @return whether s looks like a phone number: an optional + and 6 to 15 digits
     */
    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /**
     * @return whether s is an absolute file path (starts with "/" and has a name after it)
     */
    public static boolean isFilePath(String s) {
        return s != null && s.startsWith("/") && s.trim().length() > 1 && !s.endsWith("/");
    }
}
