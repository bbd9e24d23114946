/*
 * Mutable bean with uid, token and username; every field stays null until its setter is called.
 */
package com.pridanix.bean;

/**
 * The logged-in user handed to the host's LoginNotifier.
 */
public class UserInfo {
    private String uid;
    private String token;
    /**
     * Display name; the demo shows it next to the uid.
     */
    private String userName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
