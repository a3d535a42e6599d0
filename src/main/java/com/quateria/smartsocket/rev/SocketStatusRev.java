/*
 * Result subclass whose data field holds one SocketStatus, null until setData is called.
 */
package com.quateria.smartsocket.rev;

import com.quateria.smartsocket.model.SocketStatus;

public class SocketStatusRev extends Result {
	private SocketStatus data;

	public SocketStatus getData() {
		return data;
	}

	public void setData(SocketStatus data) {
		this.data = data;
	}
}
