package com.ralrevik.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An amount of money as the server sends it: whole cents, the currency code and the text to show,
 * such as "$19.99".
 */
public class Price implements Parcelable {
    public int cents;
    public String currency;
    public String formatted;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Price: cents=").append(cents);
        builder.append(", currency=").append(currency);
        builder.append(", formatted=").append(formatted);
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Price(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cents);
        out.writeString(currency);
        out.writeString(formatted);
    }

    public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

    public Price(Parcel in) {
        cents = in.readInt();
        currency = in.readString();
        formatted = in.readString();
    }
}
