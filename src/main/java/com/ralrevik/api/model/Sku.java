/*
 * One style of a product, parcelable so it can travel between screens, with its image nested
 * inside it as another Parcelable. toString shows only the id and the name.
 */
package com.ralrevik.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One style of a product, such as a colour, with its own image.
 */
public class Sku implements Parcelable {
    public int id;
    public String name;
    public SkuImage image;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Sku: id=").append(id);
        builder.append(", name=").append(name);
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Sku(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        // writeParcelable also records the image's class name, or a null marker when there is no
        // image, so a missing image comes back as null.
        out.writeParcelable(image, flags);
    }

    public static final Parcelable.Creator<Sku> CREATOR = new Parcelable.Creator<Sku>() {
        @Override
        public Sku createFromParcel(Parcel in) {
            return new Sku(in);
        }

        @Override
        public Sku[] newArray(int size) {
            return new Sku[size];
        }
    };

    public Sku(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // The class loader lets readParcelable find SkuImage by the name written above; without
        // it, rebuilding the object can fail to find the class.
        image = in.readParcelable(SkuImage.class.getClassLoader());
    }
}
