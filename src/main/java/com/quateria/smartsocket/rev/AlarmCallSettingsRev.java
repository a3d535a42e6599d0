/*
 * Result subclass carrying one AlarmCallSettings in its data field, null until setData runs.
 */
package com.quateria.smartsocket.rev;

import com.quateria.smartsocket.model.AlarmCallSettings;

public class AlarmCallSettingsRev extends Result{
	private AlarmCallSettings data;
	public AlarmCallSettings getData() {
		return data;
	}

	public void setData(AlarmCallSettings data) {
		this.data = data;
	}
}
