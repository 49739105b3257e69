package com.ralrevik.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a store product as deserialized from the API, with its SKUs, images, sections, inventor,
 * prices and ratings. primaryAttachmentUrl picks the image URL to display. Only id, name,
 * featuredImages and skus are written to a Parcel. A product rebuilt from a Parcel has every other
 * field at null, zero or false.
 */
public class Product implements Parcelable {
    public int id;
    public String name;
    public String tagline;
    public String description;
    public String formatedDescription;
    public String category;

    public class Specifications {
        public String inTheBox;
        public String dimensions;
        public String materials;
        public List<String> instructions;
    }

    public Specifications specificatons;

    public class ProductSection {

        public class Images {
            public String tableThumb;
            public String shop;
        }

        public Images images;
        public String video;
        public int id;
        public String title;
        public int productId;
        public String body;
    }

    public List<ProductSection> productSections;

    public String inventoryStory;

    public List<Sku> skus;

    public int unitsSold;

    public List<FeaturedImage> featuredImages;

    public int daysInStore;

    public class Attachment {
        public String five65;
        public String four65;
        public String large;
        public int id;
        public int parentId;
        public String parentType;
        public boolean signatureImage;
        public String six40;
        public String thumb;
        public String original;
        public String two25;
        public String mid;
        public String icon;
        public String three20;
    }

    public List<Attachment> attachments;


    public Inventor inventor;

    public Price discountedPrice;
    public int influencerCount;

    /**
     * Prefers the six40 URL of bestImage, then that of the first attachment. Returns null when
     * bestImage is null and attachments is null or empty.
     */
    public String primaryAttachmentUrl(){
        String imageUrl = null;
        if(bestImage != null){
            imageUrl = bestImage.six40;
        } else if( attachments != null && !attachments.isEmpty() ) {
            imageUrl = attachments.get(0).six40;
        }
        else if( attachments != null && !attachments.isEmpty() ){
            imageUrl = attachments.get(0).six40;
        }


        return imageUrl;
    }


    public Inventor.Avatar bestImage;
    public String communityEarningsMinusInventorEarnings;
    public String state;
    public double averageRating;
    public Price price;
    public String inventorEarnings;
    public int reviewCount;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("id: ");
        builder.append(this.id);
        builder.append(", name: ").append(this.name);
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        // writeTypedList writes a count and then each element. A null list is written as count -1.
        out.writeTypedList(featuredImages);
        out.writeTypedList(skus);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public Product(Parcel in) {
        // Reads follow the writeToParcel order: id, name, featured images, then SKUs.
        id              = in.readInt();
        name            = in.readString();
        // No initializer runs before this point, so both lists are null here and are always
        // created. readTypedList then fills each list in place, and a list written as null comes
        // back empty.
        if(featuredImages == null) {
            featuredImages = new ArrayList<FeaturedImage>();
        }
        in.readTypedList(featuredImages, FeaturedImage.CREATOR);
        if(skus == null){
            skus = new ArrayList<Sku>();
        }
        in.readTypedList(skus, Sku.CREATOR);
    }
}
