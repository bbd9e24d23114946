/*
 * Pays through the weixin pay_type; PayHandler does the rest.
 */
package com.pridanix.pay;

/**
 * 微信支付
 */
public class WeChatPay extends PayHandler {
    @Override
    protected String getPayType() {
        return "weixin";
    }
}
