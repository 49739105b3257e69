package com.ralrevik.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lists the URLs of one SKU image at its named sizes, keyed by a string id. It is parceled so SKUs
 * can carry their images between components.
 */
public class SkuImage implements Parcelable {
    public String id;
    public String eight;
    public String original;
    public String mid;
    public String large;
    public String three20;
    public String four65;
    public String five25;
    public String six40;
    public String two25;
    public String one30;
    public String thumb;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // All twelve fields are strings written in declaration order. The Parcel constructor must
        // read them in the same order, or one size's URL silently lands in another field.
        out.writeString(id);
        out.writeString(eight);
        out.writeString(original);
        out.writeString(mid);
        out.writeString(large);
        out.writeString(three20);
        out.writeString(four65);
        out.writeString(five25);
        out.writeString(six40);
        out.writeString(two25);
        out.writeString(one30);
        out.writeString(thumb);
    }

    public static final Parcelable.Creator<SkuImage> CREATOR = new Parcelable.Creator<SkuImage>() {
        @Override
        public SkuImage createFromParcel(Parcel in) {
            return new SkuImage(in);
        }

        @Override
        public SkuImage[] newArray(int size) {
            return new SkuImage[size];
        }
    };

    public SkuImage(Parcel in) {
        // writeString accepts null, so a size that was null before writing comes back null rather
        // than empty.
        id          = in.readString();
        eight       = in.readString();
        original    = in.readString();
        mid         = in.readString();
        large       = in.readString();
        three20     = in.readString();
        four65      = in.readString();
        five25      = in.readString();
        six40       = in.readString();
        two25       = in.readString();
        one30       = in.readString();
        thumb       = in.readString();
    }
}
