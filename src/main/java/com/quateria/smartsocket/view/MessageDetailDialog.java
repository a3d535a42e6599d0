/*
 * A dialog in the MyDialog style that shows one message string; it sets its layout and text in
 * onCreate and closes when touched outside.
 */
package com.quateria.smartsocket.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.quateria.smartsocket.R;

public class MessageDetailDialog extends  Dialog {
	private  Context context;
	private TextView tvMessage;
	private String message;
	public MessageDetailDialog(Context context, String message) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.message = message;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog);
		setCanceledOnTouchOutside(true);
		tvMessage = findViewById(R.id.tvMessage);
		tvMessage.setText(message);
	}
}
