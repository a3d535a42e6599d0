// Stand-in for com.zyao89.view.zloading.ZLoadingDialog (its library is not served by any registry): only what this app calls.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinning indicator and a hint text underneath. The setters return
 * the dialog so they can be chained; they apply to the dialog showing and to the next show().
 */
public class ZLoadingDialog {

    private final Context context;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView hintView;
    private int loadingColor = Color.DKGRAY;
    private float hintTextSize = 14;
    private int hintTextColor = Color.DKGRAY;
    private boolean canceledOnTouchOutside = true;
    private String hintText = "";

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    /** The indicator is always a plain spinner, whatever the type. */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        // The type is dropped here, whereas in the zloading library it chooses which animated
        // figure the dialog draws.
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        loadingColor = color;
        apply();
        return this;
    }

    /** Size in sp. */
    public ZLoadingDialog setHintTextSize(float size) {
        hintTextSize = size;
        apply();
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        hintTextColor = color;
        apply();
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        apply();
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintText = text == null ? "" : text;
        apply();
        return this;
    }

    public void show() {
        if (dialog == null) {
            dialog = create();
        }
        apply();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog create() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(0, padding / 2, 0, 0);
        layout.addView(hintView);
        d.setContentView(layout);
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return d;
    }

    private void apply() {
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(loadingColor));
        hintView.setTextColor(hintTextColor);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, hintTextSize);
        hintView.setText(hintText);
    }
}
