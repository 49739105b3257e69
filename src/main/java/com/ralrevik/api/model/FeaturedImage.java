package com.ralrevik.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Describes one featured image or video of a product, with URLs for several image sizes. It is
 * parceled field by field so products can carry it between components.
 */
public class FeaturedImage implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(id);
        out.writeInt(parentId);
        out.writeString(url);
        out.writeString(urlThumb);
        out.writeString(urlFeatured);
        out.writeString(featuredSix40);
        out.writeString(videoUrl);
        // Each flag goes out as 1 or 0, and the constructor maps only 1 back to true.
        out.writeInt(signatureImage ? 1 : 0);
        out.writeInt(isVideo ? 1 : 0);
        out.writeString(youtubeId);
    }

    public static final Parcelable.Creator<FeaturedImage> CREATOR = new Parcelable.Creator<FeaturedImage>() {
        @Override
        public FeaturedImage createFromParcel(Parcel in) {
            return new FeaturedImage(in);
        }

        @Override
        public FeaturedImage[] newArray(int size) {
            return new FeaturedImage[size];
        }
    };

    /**
     * Reads must keep the order of writeToParcel: two ints, five strings, two flag ints, then
     * youtubeId.
     */
    public FeaturedImage(Parcel in) {
        id              = in.readInt();
        parentId        = in.readInt();
        url             = in.readString();
        urlThumb        = in.readString();
        urlFeatured     = in.readString();
        featuredSix40   = in.readString();
        videoUrl        = in.readString();
        signatureImage  = (in.readInt() == 1);
        isVideo         = (in.readInt() == 1);
        youtubeId       = in.readString();
    }

    public int id;
    public int parentId;
    public String url;
    public String urlThumb;
    public String urlFeatured;

    /**
     * The JSON key url_six40 maps to this field; the other fields are matched by the
     * deserializer's configured naming.
     */
    @SerializedName("url_six40")
    public String featuredSix40;

    public String videoUrl;
    public boolean signatureImage;
    public boolean isVideo;
    public String youtubeId;
}
