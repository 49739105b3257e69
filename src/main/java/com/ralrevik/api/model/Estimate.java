package com.ralrevik.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a cart price estimate: an item count and six Price amounts, any of which may be null.
 * toString prints only the amounts that are present. The Parcelable methods write and read the
 * amounts in one fixed order, so the estimate can travel inside ShoppingCartEstimateWithPromotion.
 */
public class Estimate implements Parcelable {
    public int totalItems;
    public Price subTotalOriginal;
    public Price subTotalSavings;
    public Price subTotal;
    public Price shipping;
    public Price tax;
    public Price total;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Estimate: totalItems=");
        builder.append(totalItems);
        // Null amounts are skipped. An estimate with totalItems 2 and only total set prints
        // "Estimate: totalItems=2, total: " followed by the total's own text.
        if(subTotalOriginal != null){
            builder.append(", subTotalOriginal: ");
            builder.append(subTotalOriginal.toString());
        }
        if(subTotalSavings != null){
            builder.append(", subTotalSavings: ");
            builder.append(subTotalSavings.toString());
        }
        if(subTotal != null){
            builder.append(", subTotal: ");
            builder.append(subTotal.toString());
        }
        if(shipping != null){
            builder.append(", shipping: ");
            builder.append(shipping.toString());
        }
        if(tax != null){
            builder.append(", tax: ");
            builder.append(tax.toString());
        }
        if(total != null){
            builder.append(", total: ");
            builder.append(total.toString());
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(totalItems);
        // writeParcelable records each value's class name and accepts null, so an absent amount
        // survives the round trip as null.
        out.writeParcelable(subTotalOriginal, flags);
        out.writeParcelable(subTotalSavings, flags);
        out.writeParcelable(subTotal, flags);
        out.writeParcelable(shipping, flags);
        out.writeParcelable(tax, flags);
        out.writeParcelable(total, flags);
    }

    public static final Parcelable.Creator<Estimate> CREATOR = new Parcelable.Creator<Estimate>() {
        @Override
        public Estimate createFromParcel(Parcel in) {
            return new Estimate(in);
        }

        @Override
        public Estimate[] newArray(int size) {
            return new Estimate[size];
        }
    };

    public Estimate(Parcel in) {
        totalItems = in.readInt();
        // Reads follow the write order in writeToParcel. Price's class loader is passed so the
        // Parcel can find the Price CREATOR.
        subTotalOriginal = in.readParcelable(Price.class.getClassLoader());
        subTotalSavings = in.readParcelable(Price.class.getClassLoader());
        subTotal = in.readParcelable(Price.class.getClassLoader());
        shipping = in.readParcelable(Price.class.getClassLoader());
        tax = in.readParcelable(Price.class.getClassLoader());
        total = in.readParcelable(Price.class.getClassLoader());
    }
}
