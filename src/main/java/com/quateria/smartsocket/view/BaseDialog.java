/*
 * A dialog built with a given theme and layout, which touching outside its window does not cancel.
 */
package com.quateria.smartsocket.view;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
	private int res;
	public BaseDialog(Context context, int theme, int res)
	{
		super(context,theme);
		setContentView(res);
		this.res=res;
		setCanceledOnTouchOutside(false);
	}
}
