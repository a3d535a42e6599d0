/*
 * Result subclass whose data field holds one CheckUpdate, null until setData is called.
 */
package com.quateria.smartsocket.rev;

import com.quateria.smartsocket.model.CheckUpdate;

public class CheckUpdateRev extends Result {
	private CheckUpdate data;

	public CheckUpdate getData() {
		return data;
	}

	public void setData(CheckUpdate data) {
		this.data = data;
	}
}
