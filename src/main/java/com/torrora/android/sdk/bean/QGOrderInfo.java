package com.torrora.android.sdk.bean;

/**
 * An order the game asks the SDK to pay: the game's own order id, the product, the amount and
 * currency, plus the SDK's order number (qkOrderNo) once the server has created the order.
 */
public class QGOrderInfo {
    private String productOrderId = "";
    private String goodsId = "";
    private String orderSubject = "";
    private double amount;
    private String suggestCurrency = "";
    private String extrasParams;
    private String callbackURL;
    /** "inapp" or "subs" for Google Play products. */
    private String skuType = "inapp";
    private String qkOrderNo = "";
    private int payType;

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getOrderSubject() {
        return orderSubject;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getSuggestCurrency() {
        return suggestCurrency;
    }

    public void setSuggestCurrency(String suggestCurrency) {
        this.suggestCurrency = suggestCurrency;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getSkuType() {
        return skuType;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    public String getQkOrderNo() {
        return qkOrderNo;
    }

    public void setQkOrderNo(String qkOrderNo) {
        this.qkOrderNo = qkOrderNo;
    }

    /** Sets the pay type the order goes through (30 is Google Play billing). */
    public void changeType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }
}
