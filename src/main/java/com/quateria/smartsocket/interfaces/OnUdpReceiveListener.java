/*
 * Single-method callback that hands each received payload over as one String.
 */
package com.quateria.smartsocket.interfaces;

public interface OnUdpReceiveListener {
	void onReceive(String json);
}
