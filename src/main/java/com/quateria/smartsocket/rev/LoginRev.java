package com.quateria.smartsocket.rev;

import com.quateria.smartsocket.model.User;

/**
 * Response wrapper: the Result fields plus the logged-in User in data.
 */
public class LoginRev extends Result {
    private User data;

    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }
}
