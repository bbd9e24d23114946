/*
 * Pays through the alipay pay_type; PayHandler does the rest.
 */
package com.pridanix.pay;

/**
 * 支付宝支付
 */
public class AliPay extends PayHandler {
    @Override
    protected String getPayType() {
        return "alipay";
    }
}
