package com.ralrevik.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds an inventor's balance figures as strings plus earnings, and can travel between Android
 * components in a Parcel. It is built either from an Inventor.Balance, which has no earnings
 * field, or from a Parcel through CREATOR.
 */
public class BalanceAndEarnings implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Field order here must match the Parcel constructor exactly, because Parcel data carries
        // no field names. A new field must be written and read at the same position in both.
        out.writeInt(id);
        out.writeString(available);
        out.writeString(payouts);
        out.writeString(purchases);
        out.writeString(submissions);
        out.writeString(credits);
        out.writeString(potential);
        out.writeString(earnings);
    }

    public static final Parcelable.Creator<BalanceAndEarnings> CREATOR = new Parcelable.Creator<BalanceAndEarnings>() {
        @Override
        public BalanceAndEarnings createFromParcel(Parcel in) {
            return new BalanceAndEarnings(in);
        }

        @Override
        public BalanceAndEarnings[] newArray(int size) {
            return new BalanceAndEarnings[size];
        }
    };

    public BalanceAndEarnings(Parcel in) {
        id = in.readInt();
        available = in.readString();
        payouts = in.readString();
        purchases = in.readString();
        submissions = in.readString();
        credits = in.readString();
        potential = in.readString();
        earnings = in.readString();
    }

    public BalanceAndEarnings() {}

    /**
     * earnings stays null here because Balance has none; Inventor.getBalanceAndEarnings sets it
     * afterward. A null balance throws NullPointerException on the first field read.
     */
    public BalanceAndEarnings(Inventor.Balance balance) {
        this.id = balance.id;
        this.available = balance.available;
        this.payouts = balance.payouts;
        this.purchases = balance.purchases;
        this.submissions = balance.submissions;
        this.credits = balance.credits;
        this.potential = balance.potential;
    }

    public int id;
    public String available;
    public String payouts;
    public String purchases;
    public String submissions;
    public String credits;
    public String potential;
    public String earnings;
}
