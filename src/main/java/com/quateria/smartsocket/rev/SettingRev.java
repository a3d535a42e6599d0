package com.quateria.smartsocket.rev;

import com.quateria.smartsocket.model.Setting;

/**
 * Response wrapper: the Result fields plus a Setting payload in data.
 */
public class SettingRev extends Result {
    private Setting data;

    public Setting getData() {
        return data;
    }

    public void setData(Setting data) {
        this.data = data;
    }
}
