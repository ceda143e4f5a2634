/* Stand-in for the QuickSDK sign-in and payment SDK, which is not served here: only what PlatformSDK calls. */
package com.quicksdk.entity;

public class OrderInfo {
    private String cpOrderID, goodsName, goodsDesc, goodsID, extrasParams;
    private int count, amount;

    public String getCpOrderID() { return cpOrderID; }

    public String getGoodsID() { return goodsID; }

    public int getCount() { return count; }

    public int getAmount() { return amount; }

    public void setCpOrderID(String cpOrderID) { this.cpOrderID = cpOrderID; }

    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }

    public void setGoodsDesc(String goodsDesc) { this.goodsDesc = goodsDesc; }

    public void setCount(int count) { this.count = count; }

    public void setAmount(int amount) { this.amount = amount; }

    public void setGoodsID(String goodsID) { this.goodsID = goodsID; }

    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }
}
