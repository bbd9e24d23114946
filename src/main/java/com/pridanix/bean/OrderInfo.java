/*
 * Holds the host's order, moves it across an Intent as a Parcelable, then adds its fields to the
 * order request. amount is in fen, so the demo's 600 is 6 yuan. It is parcelled with writeInt and
 * read back with readInt in the fourth slot, between the strings.
 */
package com.pridanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The host's order: its own order id, the goods and the amount in fen.
 */
public class OrderInfo implements Parcelable {
    private String cpOrderId;
    private String goodsId;
    private String goodsName;
    private int amount;
    private String extrasParams;

    public OrderInfo(String cpOrderId, String goodsId, String goodsName, int amount, String extrasParams) {
        this.cpOrderId = cpOrderId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.amount = amount;
        this.extrasParams = extrasParams;
    }

    protected OrderInfo(Parcel in) {
        // The reads follow writeToParcel's order exactly: four strings around one int. Changing
        // one side alone misreads every later field.
        this(in.readString(), in.readString(), in.readString(), in.readInt(), in.readString());
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Adds the order's fields to the order request.
     */
    public void putParams(HashMap<String, Object> params) {
        params.put("cp_order_id", cpOrderId);
        params.put("goods_id", goodsId);
        params.put("goods_name", goodsName);
        // amount is put as a boxed int, unlike the other fields, which are strings.
        params.put("amount", amount);
        params.put("extras_params", extrasParams);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cpOrderId);
        dest.writeString(goodsId);
        dest.writeString(goodsName);
        dest.writeInt(amount);
        dest.writeString(extrasParams);
    }

    @Override
    public int describeContents() {
        // 0 since nothing special such as a file descriptor is written.
        return 0;
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
