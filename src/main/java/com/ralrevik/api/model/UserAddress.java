/*
 * A shipping address that can travel in an Intent as a Parcelable. It is also what the tests read
 * from the server's JSON with snake_case keys, so first_name fills firstName. Its thirteen fields
 * go out and come back in one fixed order.
 */
package com.ralrevik.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved or suggested shipping address. toSentence is the whole address in one line, as the
 * server writes it.
 */
public class UserAddress implements Parcelable {
    public int id;
    public String name;
    public String firstName;
    public String lastName;
    public String line1;
    public String line2;
    public String city;
    public String state;
    public String zip;
    public String country;
    /**
     * The two flags are plain booleans; the parcel code below carries them as ints.
     */
    public boolean isDomestic;
    public boolean isResidence;
    public String toSentence;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("UserAddress: id=").append(id);
        // Prints only the id and the one-line form; the separate parts are left out.
        builder.append(", ").append(toSentence);
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match UserAddress(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(line1);
        out.writeString(line2);
        out.writeString(city);
        out.writeString(state);
        out.writeString(zip);
        out.writeString(country);
        // Each flag is written as an int, 1 for true and 0 for false; the constructor turns it
        // back with == 1.
        out.writeInt(isDomestic ? 1 : 0);
        out.writeInt(isResidence ? 1 : 0);
        out.writeString(toSentence);
    }

    public static final Parcelable.Creator<UserAddress> CREATOR = new Parcelable.Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel in) {
            return new UserAddress(in);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote. Swapping two reads shifts every field after them:
     * reading state before city would put "Springfield" in state and the state code in city.
     */
    public UserAddress(Parcel in) {
        id          = in.readInt();
        name        = in.readString();
        firstName   = in.readString();
        lastName    = in.readString();
        line1       = in.readString();
        line2       = in.readString();
        city        = in.readString();
        state       = in.readString();
        zip         = in.readString();
        country     = in.readString();
        isDomestic  = in.readInt() == 1;
        isResidence = in.readInt() == 1;
        toSentence  = in.readString();
    }
}
