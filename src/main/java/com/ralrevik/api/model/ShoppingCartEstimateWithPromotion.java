package com.ralrevik.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a cart estimate with the promotion applied to it, for display and for passing between
 * components in a Parcel. Either part may be null.
 */
public class ShoppingCartEstimateWithPromotion implements Parcelable {

    public Promotion promotion;
    public Estimate estimate;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        if(estimate != null) {
            builder.append(this.estimate.toString());
        }
        if(promotion != null){
            builder.append(", ");
            builder.append(this.promotion.toString());
        }

        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Promotion is written before estimate, and the constructor reads them in that order.
        // writeParcelable stores each class name, so a null part comes back null.
        out.writeParcelable(promotion, flags);
        out.writeParcelable(estimate, flags);
    }

    public static final Creator<ShoppingCartEstimateWithPromotion> CREATOR = new Creator<ShoppingCartEstimateWithPromotion>() {
        @Override
        public ShoppingCartEstimateWithPromotion createFromParcel(Parcel in) {
            return new ShoppingCartEstimateWithPromotion(in);
        }

        @Override
        public ShoppingCartEstimateWithPromotion[] newArray(int size) {
            return new ShoppingCartEstimateWithPromotion[size];
        }
    };

    public ShoppingCartEstimateWithPromotion(Parcel in) {
        // Each read passes its own class's loader so the Parcel can locate that type's CREATOR.
        promotion = in.readParcelable(Promotion.class.getClassLoader());
        estimate = in.readParcelable(Estimate.class.getClassLoader());
    }
}
