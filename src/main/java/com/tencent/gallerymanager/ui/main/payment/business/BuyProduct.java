package com.tencent.gallerymanager.ui.main.payment.business;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pay option picked on the VIP pay web page; it travels in the page's intent.
 */
public class BuyProduct implements Parcelable {
    public String paymentName;
    public String optionPriceName;
    public int quantity;

    public BuyProduct() {
    }

    protected BuyProduct(Parcel in) {
        paymentName = in.readString();
        optionPriceName = in.readString();
        quantity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentName);
        dest.writeString(optionPriceName);
        dest.writeInt(quantity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BuyProduct> CREATOR = new Creator<BuyProduct>() {
        @Override
        public BuyProduct createFromParcel(Parcel in) {
            return new BuyProduct(in);
        }

        @Override
        public BuyProduct[] newArray(int size) {
            return new BuyProduct[size];
        }
    };
}
