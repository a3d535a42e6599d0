package com.quateria.smartsocket.model;

/**
 * The logged-in user as the login answer gives it. userid is the 8-digit id the app keeps in
 * ValueUtil.userId.
 */
public class User {
    private String userid;    //用户ID
    private String username;    //用户名

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
