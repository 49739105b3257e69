/*
 * A discount's id, code and text, sent as a Parcelable so it can travel in an Intent or a saved
 * state. writeToParcel and the Parcel constructor must keep the same field order, and CREATOR is
 * the hook Android uses to rebuild it.
 */
package com.ralrevik.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The promotion a valid discount code stands for, as the server describes it.
 */
public class Promotion implements Parcelable {
    public int id;
    public String code;
    public String description;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Promotion: id=").append(id);
        builder.append(", code=").append(code);
        builder.append(", description=").append(description);
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Promotion(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is int, then two strings, as the constructor reads them; a null code or
        // description goes through as null.
        out.writeInt(id);
        out.writeString(code);
        out.writeString(description);
    }

    /**
     * Android finds this public static CREATOR field by name when it unparcels a Promotion, so the
     * field name can't change.
     */
    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    public Promotion(Parcel in) {
        id = in.readInt();
        code = in.readString();
        description = in.readString();
    }
}
