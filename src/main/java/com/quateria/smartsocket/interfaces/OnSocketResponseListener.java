/*
 * Callback contract delivering a request code, a result string and an exception.
 */
package com.quateria.smartsocket.interfaces;

public interface OnSocketResponseListener {
	void onSocketResponse(int requestCode, String ResultJson, Exception e);
}
