/*
 * Holds the whole SDK state in static fields shared by every page: the host's meta-data read in
 * Sdk.init, the settings from the init answer, and the logged-in user's session. Nothing is saved,
 * so the values last only as long as the process. Each field keeps its default until its setter
 * runs, and any read before Sdk.init's answer arrives sees those defaults.
 */
package com.pridanix.bean;

import java.util.ArrayList;

/**
 * The SDK's session and settings: the host's meta-data, the init answer and the logged-in user.
 */
public class UserParam {
    private static String productCode;
    /**
     * Parsed as an int from the PRIDANIX_HW meta-data.
     */
    private static int hw;
    /**
     * True only when the PRIDANIX_H5 meta-data is the string 1.
     */
    private static boolean isH5Game;
    /**
     * 1 once the user has agreed, as read from the Privacy preferences, else 0;
     * Sdk.requestPermission reloads it.
     */
    private static int privacy = 0;
    /**
     * Empty by default, and this class has no setter for it, so it always reads as empty.
     */
    private static String pushId = "";
    private static int needIdentify;
    /**
     * Seconds between beats; it stays 60 until the init answer replaces it.
     */
    private static int heartbeat = 60;
    private static int enableCharge;
    private static int toutiao;
    private static int gdt;
    /**
     * Starts empty, so a read before the init answer gets an empty list, not null. The getter
     * returns this same list, so changing it changes the shared state.
     */
    private static ArrayList<PayWay> payWays = new ArrayList<PayWay>();
    private static String uid;
    private static String token;
    private static String userName;
    private static String openid;
    private static String source;
    private static String id;
    private static String identity;
    /**
     * 1 marks a guest account, which the user center lets bind a username.
     */
    private static int isGuest;
    /**
     * Set true after a successful real-name request; it decides which real-name page the user
     * center opens.
     */
    private static boolean hasRealIdentified;

    public static String getProductCode() {
        return productCode;
    }

    public static void setProductCode(String productCode) {
        UserParam.productCode = productCode;
    }

    public static int getHw() {
        return hw;
    }

    public static void setHw(int hw) {
        UserParam.hw = hw;
    }

    public static boolean isIsH5Game() {
        return isH5Game;
    }

    public static void setIsH5Game(boolean isH5Game) {
        UserParam.isH5Game = isH5Game;
    }

    public static int getPrivacy() {
        return privacy;
    }

    public static void setPrivacy(int privacy) {
        UserParam.privacy = privacy;
    }

    public static String getPushId() {
        return pushId;
    }

    public static int getNeedIdentify() {
        return needIdentify;
    }

    public static void setNeedIdentify(int needIdentify) {
        UserParam.needIdentify = needIdentify;
    }

    public static int getHeartbeat() {
        return heartbeat;
    }

    public static void setHeartbeat(int heartbeat) {
        UserParam.heartbeat = heartbeat;
    }

    public static int getEnableCharge() {
        return enableCharge;
    }

    public static void setEnableCharge(int enableCharge) {
        UserParam.enableCharge = enableCharge;
    }

    public static int getToutiao() {
        return toutiao;
    }

    public static void setToutiao(int toutiao) {
        UserParam.toutiao = toutiao;
    }

    public static int getGdt() {
        return gdt;
    }

    public static void setGdt(int gdt) {
        UserParam.gdt = gdt;
    }

    public static ArrayList<PayWay> getPayWays() {
        return payWays;
    }

    public static void setPayWays(ArrayList<PayWay> payWays) {
        UserParam.payWays = payWays;
    }

    public static String getUid() {
        return uid;
    }

    public static void setUid(String uid) {
        UserParam.uid = uid;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        UserParam.token = token;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        UserParam.userName = userName;
    }

    public static String getOpenid() {
        return openid;
    }

    public static void setOpenid(String openid) {
        UserParam.openid = openid;
    }

    public static String getSource() {
        return source;
    }

    public static void setSource(String source) {
        UserParam.source = source;
    }

    public static String getId() {
        return id;
    }

    public static void setId(String id) {
        UserParam.id = id;
    }

    public static void setIdentity(String identity) {
        UserParam.identity = identity;
    }

    public static int getIsGuest() {
        return isGuest;
    }

    public static void setIsGuest(int isGuest) {
        UserParam.isGuest = isGuest;
    }

    public static boolean isHasRealIdentified() {
        return hasRealIdentified;
    }

    public static void setHasRealIdentified(boolean hasRealIdentified) {
        UserParam.hasRealIdentified = hasRealIdentified;
    }
}
