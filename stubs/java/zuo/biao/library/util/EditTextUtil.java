// Stand-in for the zuo.biao.library EditTextUtil (not served by any registry): only what this app calls.
package zuo.biao.library.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard and input checks for edit fields.
 */
public class EditTextUtil {

    /** A verification code: digits only. */
    private static final int TYPE_VERIFY_CODE = 1;
    /** An account password: 6 to 20 characters. */
    private static final int TYPE_PASSWORD = 2;
    /** A phone number: an optional + and 6 to 15 digits. */
    private static final int TYPE_PHONE = 3;

    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 20;

    private EditTextUtil() {
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, EditText et) {
        if (context == null || et == null) {
            return;
        }
        et.requestFocus();
        et.setSelection(et.getText() == null ? 0 : et.getText().length());
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Checks the text of et for the given type. On a problem it marks the field, focuses it and
     * shows a short message.
     *
     * @param type 1 verification code, 2 password, 3 phone number; any other value only checks
     *             that the field is not empty
     * @return whether the input is acceptable
     */
    public static boolean isInputedCorrect(Activity context, EditText et, int type) {
        if (et == null) {
            return false;
        }
        String text = StringUtil.get(et);
        String error = null;
        if (StringUtil.isEmpty(text, true)) {
            error = "Please fill in this field";
        } else if (type == TYPE_VERIFY_CODE) {
            if (!text.matches("[0-9]+")) {
                error = "The code is made of digits";
            }
        } else if (type == TYPE_PASSWORD) {
            if (text.length() < PASSWORD_MIN || text.length() > PASSWORD_MAX) {
                error = "The password needs " + PASSWORD_MIN + " to " + PASSWORD_MAX + " characters";
            }
        } else if (type == TYPE_PHONE) {
            if (!StringUtil.isPhone(text)) {
                error = "Please enter a valid phone number";
            }
        }
        if (error == null) {
            et.setError(null);
            return true;
        }
        et.setError(error);
        et.requestFocus();
        CommonUtil.showShortToast(context, error);
        return false;
    }
}
