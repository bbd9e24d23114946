/*
 * Immutable description of one pay way, built from each pay_ways entry of the init answer and kept
 * in UserParam.
 */
package com.pridanix.bean;

/**
 * A pay way from the init answer: the channel sent as pay_channel, its type ("weixin" or
 * "alipay"), its shown name and the drawable name of its icon.
 */
public class PayWay {
    private String payWay;
    private String type;
    private String name;
    private String icon;

    public PayWay(String payWay, String type, String name, String icon) {
        this.payWay = payWay;
        this.type = type;
        this.name = name;
        this.icon = icon;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * A drawable name, not a resource id, so it must be looked up by name.
     */
    public String getIcon() {
        return icon;
    }
}
